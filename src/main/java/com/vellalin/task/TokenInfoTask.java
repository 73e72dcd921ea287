/*
 * Exchanges an access token for the app server's login reply. Its scode is saved before the reply
 * is passed on as MgInfo.
 */
package com.vellalin.task;

import android.content.Context;
import android.os.Bundle;

import com.vellalin.bean.MgInfo;
import com.vellalin.listener.TokenInfoListener;
import com.vellalin.utils.Util;

import org.json.JSONObject;

/**
 * 用360的 access_token 向应用服务器登录
 */
public class TokenInfoTask extends AppServerTask {
	private TokenInfoListener listener;

	public static TokenInfoTask newInstance() {
		return new TokenInfoTask();
	}

	public void doRequest(Context context, String accessToken, String appId,
			String appKey, TokenInfoListener listener, String path) {
		this.listener = listener;
		request(context, appId, appKey, path, "access_token", accessToken);
	}

	@Override
	protected void onPostExecute(JSONObject reply) {
		Bundle bundle = new Bundle();
		// A failure reply has no scode, so an empty string is saved over any earlier value.
		bundle.putString("mg_prefix_scode", reply.optString("scode"));
		// commit finishes before the listener runs, so the listener can already read the saved
		// scode.
		Util.sharedPreferencesSave(bundle, context);
		listener.onGotMgInfo(new MgInfo(reply));
	}
}
