/*
 * Places an order on the app server from a Pay and reports the reply, wrapped as an Order, to a
 * PayInfoListener.
 */
package com.vellalin.task;

import android.content.Context;

import com.vellalin.bean.Order;
import com.vellalin.bean.Pay;
import com.vellalin.listener.PayInfoListener;

import org.json.JSONObject;

/**
 * 向应用服务器下单
 */
public class PayInfoTask extends AppServerTask {
	private PayInfoListener listener;

	public static PayInfoTask newInstance() {
		return new PayInfoTask();
	}

	public void doRequest(Context context, Pay pay, String appId, String appKey,
			PayInfoListener listener, String path) {
		this.listener = listener;
		// The values are signed in this argument order.
		request(context, appId, appKey, path, "uid", pay.getUid(), "usn", pay.getUsn(),
				"sid", pay.getSid(), "gid", pay.getGid(), "timestamp", pay.getTimestamp(),
				"eif", pay.getEif(), "amount", pay.getAmount());
	}

	@Override
	protected void onPostExecute(JSONObject reply) {
		// Also runs for a failed request, which reaches the listener as an Order with
		// response_code "-1".
		listener.onGotPayInfo(new Order(reply));
	}
}
