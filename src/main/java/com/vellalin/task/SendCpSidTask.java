/*
 * Sends a mid with the chosen server id to the app server, then notifies a SendCpSidListener.
 */
package com.vellalin.task;

import android.content.Context;

import com.vellalin.listener.SendCpSidListener;

import org.json.JSONObject;

/**
 * 把用户进入的分区ID发给应用服务器
 */
public class SendCpSidTask extends AppServerTask {
	private SendCpSidListener listener;

	public static SendCpSidTask newInstance() {
		return new SendCpSidTask();
	}

	public void doRequest(Context context, String appId, String appKey, String mid,
			String sid, SendCpSidListener listener, String path) {
		this.listener = listener;
		request(context, appId, appKey, path, "mid", mid, "sid", sid);
	}

	@Override
	protected void onPostExecute(JSONObject reply) {
		// The reply is not inspected, so a failed request is reported just like a successful one.
		listener.onGotSendCpSid();
	}
}
