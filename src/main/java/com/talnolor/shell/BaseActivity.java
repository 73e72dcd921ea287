/*
 * Base for the game activity: after the channel login it logs in to the game server, and it places
 * orders there, handing each JSON reply back on the main thread. handleLoginCompleted stores
 * identityId and serverId from the login reply. createOrder sends those stored values with a sign
 * made by the subclass and passes the order reply on to sdkRecharge. Both go through post, which
 * runs the HTTP call on a new thread and drops refused or failed requests after logging them.
 */
package com.talnolor.shell;

import android.app.Activity;

import com.mofang.api.EventArgs;
import com.talnolor.shell.utils.Log;
import com.zentero.framework.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 游戏的Activity：在后台向游戏服务器登录、下单，在主线程处理结果
 */
public abstract class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";

	/**
	 * Empty until a login reply arrives; createOrder sends whatever is here at call time, so an
	 * order placed before login sends empty ids.
	 */
	protected String identityId = "";
	protected String serverId = "";

	/**
	 * 游戏服务器下单成功后，调用渠道SDK支付
	 */
	protected abstract void sdkRecharge(EventArgs eventArgs, String orderId, String productInfo);

	/**
	 * 下单请求的签名
	 */
	protected abstract String createMD5(EventArgs eventArgs);

	/**
	 * 渠道登录完成：向游戏服务器登录，记下 identityId 与 serverId
	 */
	protected void handleLoginCompleted(EventArgs eventArgs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mid", eventArgs.getEventData("mid")));
		params.add(new BasicNameValuePair("token", eventArgs.getEventData("token")));
		params.add(new BasicNameValuePair("sign", eventArgs.getEventData("sign")));
		post(Config.instance().LoginSettingUrl, params, new Reply() {
			@Override
			public void onReply(JSONObject reply) {
				// optString gives an empty string for a missing field, so a reply without
				// identityId leaves it empty.
				identityId = reply.optString("identityId");
				serverId = reply.optString("serverId");
			}
		});
	}

	/**
	 * 向游戏服务器下单，成功后调用 sdkRecharge
	 */
	protected void createOrder(final EventArgs eventArgs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("identityId", identityId));
		params.add(new BasicNameValuePair("serverId", serverId));
		params.add(new BasicNameValuePair("amount", eventArgs.getEventData("amount")));
		params.add(new BasicNameValuePair("sign", createMD5(eventArgs)));
		post(Config.instance().CreateOrderUrl, params, new Reply() {
			@Override
			public void onReply(JSONObject reply) {
				sdkRecharge(eventArgs, reply.optString("orderId"), reply.optString("productInfo"));
			}
		});
	}

	private interface Reply {
		void onReply(JSONObject reply);
	}

	/**
	 * 失败的请求或带 error 的应答只记日志
	 */
	private void post(final String url, final List<NameValuePair> params, final Reply reply) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject json = new JSONObject(HttpUtil.post(url, params));
					// A reply with an error field counts as refused: the callback never runs, so
					// no state changes.
					if (json.has("error")) {
						Log.i(TAG, url + " refused: " + json.optString("error"));
						return;
					}
					// Callbacks write activity fields and call subclass code, so they are posted
					// to the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reply.onReply(json);
						}
					});
				} catch (Exception e) {
					Log.i(TAG, url + " failed: " + e);
				}
			}
		}).start();
	}
}
