/*
 * Sends one signed form POST to the app server and hands the parsed JSON reply to the subclass's
 * onPostExecute on the main thread. request fixes the context, URL and parameters, then starts the
 * task. doInBackground performs the call and turns any failure into a reply with response_code
 * "-1". Each instance runs once, and doCancel stops the reply from being delivered.
 */
package com.vellalin.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.gardenia.util.MD5;
import com.zentero.framework.LogUtil;
import com.zentero.framework.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向应用服务器（manifest 的 mg_server_url）发一个请求：在后台发送，在主线程交出返回的JSON。
 * 请求失败时交出 response_code 为 "-1"、response_msg 为原因的返回；取消后不再交出。
 */
abstract class AppServerTask extends AsyncTask<Void, Void, JSONObject> {
	private static final String TAG = "AppServerTask";
	protected Context context;
	private String url;
	private List<NameValuePair> params;

	/**
	 * 参数为 app_id、各个名字与值，最后是 sign：依次拼接各值再加 appKey 的MD5
	 */
	protected void request(Context context, String appId, String appKey,
			String path, String... namesAndValues) {
		this.context = context;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_id", appId));
		// Only values are signed, not names: for access_token "t" the sign is the MD5 of appId +
		// "t" + appKey.
		StringBuilder signed = new StringBuilder(appId);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// Needs an even count of arguments; an odd count ends in an
			// ArrayIndexOutOfBoundsException here.
			params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
			signed.append(namesAndValues[i + 1]);
		}
		params.add(new BasicNameValuePair("sign", MD5.digest(signed.append(appKey).toString())));
		try {
			url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("mg_server_url") + path;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logError(TAG, "no mg_server_url", e);
		}
		// Fields are set before execute because doInBackground reads them on a background thread;
		// AsyncTask refuses a second execute on the same instance.
		execute();
	}

	@Override
	protected JSONObject doInBackground(Void... unused) {
		try {
			return new JSONObject(HttpUtil.post(url, params));
		} catch (Exception e) {
			LogUtil.logError(TAG, "request to " + url + " failed", e);
			try {
				// The substitute reply means onPostExecute always receives an object, so listeners
				// see failures as ordinary replies.
				return new JSONObject().put("response_code", "-1")
						.put("response_msg", "请求失败：" + e.getMessage());
			} catch (JSONException never) {
				throw new IllegalStateException(never);
			}
		}
	}

	public void doCancel() {
		// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the listener is
		// never told.
		cancel(true);
	}
}
