/*
 * Connects the game-service base class to the Matrix game-center SDK for login, account switch,
 * logout, payment, sending a server-area id and teardown. mgInit must run first, because it stores
 * the context that every intent, preference read and activity cast below uses. Login and switch
 * open ContainerActivity through Matrix. The returned token goes to the app server through
 * TokenInfoTask, and the answer arrives in onGotMgInfo, which saves the user fields to shared
 * preferences. Payment reads those saved fields. It validates count and price, asks PayInfoTask
 * for an order behind a progress dialog, opens the pay activity, and reports the outcome from
 * mPayCallback to the payment listener.
 */
package com.vellalin.mg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.appserver.MGCallbackListener;
import com.vellalin.bean.MgInfo;
import com.vellalin.bean.Order;
import com.vellalin.bean.Pay;
import com.vellalin.common.PaymentTO;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.listener.PayInfoListener;
import com.vellalin.listener.PaymentListener;
import com.vellalin.listener.SendCpSidListener;
import com.vellalin.listener.ServiceListener;
import com.vellalin.listener.TokenInfoListener;
import com.vellalin.task.PayInfoTask;
import com.vellalin.task.SendCpSidTask;
import com.vellalin.task.TokenInfoTask;
import com.vellalin.utils.ProgressUtil;
import com.vellalin.utils.Util;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenInfoListener so that it can pass itself to TokenInfoTask. Each listener is kept
 * in a single field, so a second login or payment call replaces the listener of one still pending.
 */
public class Vellalin extends MGBaseAbstract implements TokenInfoListener {
	private String appId;
	private String appKey;
	private String TAG = "VellalinQh";
	private boolean isLandscape;
	protected static final String RESPONSE_TYPE_CODE = "code";
	/**
	 * Shared by login and account switch, because both callbacks end in onGetAccessToken and
	 * onGotMgInfo, which report to this listener.
	 */
	private DialogListener loginListener;
	private MGCallbackListener callbackListener;
	/**
	 * Assigned only in mgInit. Intents, preference reads and the quit callback's Activity cast all
	 * depend on it.
	 */
	private Context context;
	private PaymentListener paymentListener;
	private ServiceListener logoutListener;
	private PaymentTO paymentTO;
	private ProgressDialog payProgressDialog;
	private MgInfo mMgInfo;
	/**
	 * Set by parseAccessTokenFromLoginResult and saved by onGotMgInfo under mg_prefix_token_360.
	 */
	private String access_token;
	private PayInfoTask payInfoTask;
	private TokenInfoTask mTokenTask;
	private DialogListener switchListener;
	/**
	 * Created with no arguments, so it posts to the looper of the thread that constructs this
	 * object.
	 */
	private Handler mHandler = new Handler();

	// *********************************************//
	// **************** 360回调函数 ********************//
	// ********************************************//

	/**
	 * 退出登陆的回调函数
	 */
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mQuitCallback, data is " + data);
			try {
				JSONObject json = new JSONObject(data);
				// A missing key gives -1, so every value other than 0 takes the default branch and
				// logs the user out.
				int which = json.optInt("which", -1); // 未找到时返回-1
				String label = json.optString("label"); // 未找到时返回空字符串
				switch (which) {
				case 0:
					break;
				default:
					// After 200 ms it reports the logout, blanks the saved user fields and
					// finishes the activity. logoutListener must already be set by mgLogout.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							logoutListener.onComplete(new Bundle());
							Bundle bundle = new Bundle();
							bundle.putString("mg_prefix_mid", "");
							bundle.putString("mg_prefix_username", "");
							bundle.putString("mg_prefix_nickname", "");
							bundle.putString("mg_prefix_sig", "");
							// Later reads of these keys in mgSendCpSid and getQihooPayInfo return
							// the empty strings written here.
							Util.sharedPreferencesSave(bundle,context);
							// The cast needs the context stored by mgInit to be an Activity.
							if(!((Activity) context).isFinishing()){
								((Activity) context).finish();
							}
						}
					}, 200);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 登陆的回调函数
	 */
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			// 返回数据中含有access_token，不写入日志
			Log.d(TAG, "mLoginCallback finished");
			// The result is null on an empty, failed or unparsable result, and onGetAccessToken
			// turns that into a cancel.
			String accessToken = parseAccessTokenFromLoginResult(data);
			onGetAccessToken(accessToken);
		}
	};

	/**
	 * 切换账号的回调函数
	 */
	private IDispatcherCallback mSwitchCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			// 返回数据中含有access_token，不写入日志
			Log.d(TAG, "mSwitchCallback finished");
			System.out.println("切换账户 mSwitchCallback");
			// Follows the same path as login. The switch differs only in the function code that
			// getLoginIntent puts in the intent.
			String accessToken = parseAccessTokenFromLoginResult(data);
			onGetAccessToken(accessToken);
		}

	};

	/**
	 * 支付的回调函数
	 */
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mPayCallback, data is " + data);
			boolean isCallbackParseOk = false;

			try {
				JSONObject jsonRes = new JSONObject(data);
				// get throws JSONException on a missing error_code. The catch below then leaves
				// paymentListener uncalled and logs the format error.
				int errorCode = Integer.parseInt(jsonRes.get("error_code").toString());
				Bundle values = new Bundle();
				switch (errorCode) {
				case Constant.QH_PAY_BACK_OK:
					values.putString("state", "success");
					paymentListener.onComplete(values);
					break;
				// A cancel is reported through onComplete with state "308", not onError, so
				// callers must check the state value.
				case Constant.QH_PAY_BACK_CANNEL:
					values.putString("state", "308");
					paymentListener.onComplete(values);
					break;
				case Constant.QH_PAY_BACK_FALSE:
					paymentListener.onError(new Error("支付失败"));
					break;

				// A still-paying status is reported as a failure too; only the log keeps the
				// status text.
				case Constant.QH_PAY_BACK_PAYING:
					String errorMsg = jsonRes.optString("error_msg"); // 状态描述
					String pay_callback_toast = "状态码:" + errorCode + ", 状态描述："
							+ errorMsg;
					paymentListener.onError(new Error("支付失败"));
					Log.v(TAG, pay_callback_toast);
					break;

				default:
					// 未列出的状态码，统一按照支付失败处理
					errorMsg = jsonRes.optString("error_msg"); // 状态描述
					paymentListener.onError(new Error("支付失败"));
					Log.v(TAG, "状态码:" + errorCode + ", 状态描述：" + errorMsg);
					break;

				}

				// Reached only when the JSON parsed and a listener method was called.
				isCallbackParseOk = true;
			} catch (JSONException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}

			if (!isCallbackParseOk) {
				Log.e(TAG, "严重错误！！" + "接口返回数据格式错误！！");
			}
		}

	};

	/**
	 * Keeps the id and key for the server requests; no SDK call happens until mgInit.
	 */
	public Vellalin(String appId, String appKey) {
		super(appId, appKey);
		this.appId = appId;
		this.appKey = appKey;
	}

	// ************************************************//
	// ***************************MGBase 抽象类函数重写 ***********************//
	// ************************************************//
	@Override
	public void mgLogin(Context context, DialogListener _dialogListener) {
		loginListener = _dialogListener;
		// 调用360的login窗口
		Intent intent = getLoginIntent(context, isLandscape, false, false);
		Matrix.execute(context, intent, mLoginCallback);
	}

	@Override
	public void mgSwitchAccount(Context context,
			DialogListener _accountListener) {
		// 切换账号
		loginListener = _accountListener;
		Intent intent = getLoginIntent(context, isLandscape, false, true);
		System.out.println("切换账户");
		Matrix.execute(context, intent, mSwitchCallback);
	}

	@Override
	public void mgSendCpSid(Context context, String mid, String sid) {
		// 发送分区ID
		final SendCpSidTask sendCpSid = SendCpSidTask.newInstance();
		// Either branch ends with the stored mid. For example, a passed "A" with "B" stored sends
		// "B", and a passed "B" keeps "B".
		if(mid !=null && mid.equals(Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context))){
			
		}else {
			mid = Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context);
		}
		sendCpSid.doRequest(context, appId, appKey, mid, sid,
				new SendCpSidListener() {
					@Override
					public void onGotSendCpSid() {
						// The task is cancelled once its result arrives.
						if (sendCpSid != null) {
							sendCpSid.doCancel();
						}
					}
				}, Constant.APP_SERVER_SCP_INFO);
	}

	@Override
	public void mgLogout(Context context, ServiceListener _logoutListener) {
		// 调用360的退出窗口
		logoutListener = _logoutListener;
		// The quit intent uses the context field from mgInit, not this method's parameter.
		Intent intent = getQuitIntent(isLandscape);
		Matrix.execute(context, intent, mQuitCallback);
	}

	@Override
	public void mgUserInfo() {

	}

	@Override
	public void mgPayment(Context context, PaymentTO payment,
			PaymentListener paymentListener) {
		this.paymentListener = paymentListener;
		// The orientation comes from mgInit, not from the caller.
		payment(payment, isLandscape);
	}

	/**
	 * 支付接口
	 * 
	 * @param payment
	 * @param isLandscape
	 */
	private void payment(PaymentTO payment, boolean isLandscape) {
		// Kept so that getQihooPayInfo can read the product name and id after the order request
		// returns.
		this.paymentTO = payment;
		Pay pay = new Pay();
		pay.setUid(payment.uid); // 用户ID
		pay.setUsn(payment.usn); // 用户名
		pay.setSid(payment.sid); // 区服ID
		pay.setGid(payment.gid); // 游戏ID
		pay.setTimestamp(String.valueOf(System.currentTimeMillis()));
		pay.setEif(payment.eif);
		// 检查商品数量
		if ((payment.count == null) || ("".equals(payment.count))) {
			payment.count = "1";
		} else {
			try {
				// "0" or "-2" is refused here, while "abc" throws and is refused as a format
				// error. Either way no order request is sent.
				if (Integer.parseInt(payment.count) <= 0) {
					paymentListener.onVellalinError(new VellalinError("商品数量必须大于0"));
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				paymentListener
						.onVellalinError(new VellalinError("商品数量格式错误，商品数量只能是整型的数字"));
				return;
			}
		}
		if ("1".equals(payment.fixedmoney)) {
			// The amount is sent only for a fixed price. For example, paymoney "6" and count "3"
			// give "18"; otherwise "0" is sent. A price that is not a whole number is refused.
			try {
				int amount = Integer.parseInt(payment.paymoney)
						* Integer.parseInt(payment.count);
				pay.setAmount(amount + "");
			} catch (NumberFormatException e) {
				paymentListener
						.onVellalinError(new VellalinError("商品价格格式错误，商品价格只能是整型的数字"));
				return;
			}
		} else {
			// When the price is not fixed, the constant amount is sent instead of paymoney times
			// count.
			pay.setAmount(Constant.NOT_FIXED_PAY_MONEY_AMOUNT);
		}

		// Defaults for product id and name are written into paymentTO, where getQihooPayInfo reads
		// them.
		if (paymentTO.produceId == null || "".equals(paymentTO.produceId)) {
			paymentTO.produceId = "1001";
		}
		if (paymentTO.produceName == null || "".equals(paymentTO.produceName)) {
			paymentTO.produceName = "元宝";
		}
		// Stored in a field so that the dialog's cancel listener and mgDestroy can cancel the
		// request.
		payInfoTask = PayInfoTask.newInstance();
		payInfoTask.doRequest(context, pay, appId, appKey,
				new PayInfoListener() {
					@Override
					public void onGotPayInfo(Order order) {
						ProgressUtil.dismiss(payProgressDialog);
						// 下单成功
						if ("000".equals(order.getResponse_code())) {
							QihooPayInfo pay = getQihooPayInfo(order);
							Intent intent = getPayIntent(isLandscape, pay);
							Matrix.invokeActivity(context, intent, mPayCallback);
						} else {
							// 下单错误
							paymentListener.onVellalinError(new VellalinError(order
									.getResponse_msg()));
						}

					}
				}, Constant.APP_SERVER_URL_PAY_INFO);

		// Shown after the request starts; the order listener dismisses it, and cancelling it
		// cancels payInfoTask.
		payProgressDialog = ProgressUtil.show(context,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (payInfoTask != null) {
							payInfoTask.doCancel();
						}
					}
				});
	}

	/**
	 * 支付窗口
	 * 
	 * @param isLandScape
	 * @param pay
	 * @return
	 */
	protected Intent getPayIntent(boolean isLandScape, QihooPayInfo pay) {
		// Copies each QihooPayInfo value into the bundle keys that ContainerActivity reads.
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation",
				isLandScape);
		bundle.putString("access_token", pay.getAccessToken());
		bundle.putString("qihoo_user_id", pay.getQihooUserId());
		bundle.putString("amount", pay.getMoneyAmount());
		bundle.putString("rate", pay.getExchangeRate());
		bundle.putString("product_name", pay.getProductName());
		bundle.putString("product_id", pay.getProductId());
		bundle.putString("notify_uri", pay.getNotifyUri());
		bundle.putString("app_name", pay.getAppName());
		bundle.putString("app_user_name", pay.getAppUserName());
		bundle.putString("app_user_id", pay.getAppUserId());
		bundle.putString("app_ext_1", pay.getAppExt1());
		bundle.putString("app_ext_2", pay.getAppExt2());
		bundle.putString("app_order_id", pay.getAppOrderId());
		bundle.putInt("function_code",
				1025);
		// Uses the context field, so mgInit must have run.
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 下单之后获取支付信息
	 * 
	 * @param order
	 *            订单信息
	 * @return
	 */
	protected QihooPayInfo getQihooPayInfo(Order order) {
		// Token and user ids come from shared preferences written by onGotMgInfo, so a payment
		// after logout sends the blanked values.
		QihooPayInfo qihooPay = new QihooPayInfo();
		
		String mAccessToken = Util.getValueFromSharedPreferencesSave("mg_prefix_token_360", context);
		String mQihooUserId = Util.getValueFromSharedPreferencesSave("mg_prefix_qhuid", context);
		
		qihooPay.setAccessToken(mAccessToken); // 调用接口的 token
		qihooPay.setQihooUserId(mQihooUserId); // 360 账户 id
		// The amount comes from the server's order, not from the amount computed in payment.
		qihooPay.setMoneyAmount(String.valueOf(order.getAmount())); // 支付金额
		qihooPay.setExchangeRate(order.getRate()); // 兑换比例

		qihooPay.setProductName(paymentTO.produceName); // 商品名称
		qihooPay.setProductId(paymentTO.produceId); // 商品编号
		qihooPay.setNotifyUri(order.getNotifyUri()); // 服务器发货通知的回调地址
		String mAppName = Util.getAPkName(context);
		qihooPay.setAppName(mAppName); // App 的名字
		String mAppUserName = Util.getValueFromSharedPreferencesSave("mg_prefix_username", context);
		String mAppUserId = Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context);
		qihooPay.setAppUserName(mAppUserName); // App 用户的用户名
		qihooPay.setAppUserId(mAppUserId); // App 用户的 ID
		qihooPay.setAppExt1(order.getEif()); // 下单时传入的自定义字段
		qihooPay.setAppOrderId(order.getOrder_id()); // 开发者的订单 ID
		return qihooPay;
	}

	/**
	 * 退出窗口
	 * 
	 * @param isLandScape
	 * @return
	 */
	private Intent getQuitIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation",
				isLandScape);
		bundle.putInt("function_code",
				2050);
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * 登陆窗口
	 * 
	 * @param isLandScape
	 * @return
	 */
	private Intent getLoginIntent(Context context, boolean isLandScape,
			boolean isBgTransparent, boolean isSwitch) {
		// Unlike the pay and quit intents, this uses the context passed in.
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("screen_orientation",
				isLandScape);
		intent.putExtra("response_type", RESPONSE_TYPE_CODE);
		intent.putExtra("support_offline", false);
		
		intent.putExtra("show_autologin_switch", true);
		intent.putExtra("hide_wellcom", false);

		// isSwitch only selects the function code; login also asks for the dialog after a failed
		// auto-login.
		if (!isSwitch) {
			intent.putExtra("function_code",
					257);
			// 预登陆失败后自动弹出登录框
			intent.putExtra("show_dlg_on_failed_autologin", true);
		} else
			intent.putExtra("function_code",
					258);
		return intent;
	}

	// ********************************************//
	// ******************** 360获取access_token方法 ******************//
	// ********************************************//

	/**
	 * 解析获取的access_token
	 * 
	 * @param data
	 * @return
	 */
	private String parseAccessTokenFromLoginResult(String data) {
		String access_token = null;
		// Empty data returns null without the error log.
		if (!TextUtils.isEmpty(data)) {
			boolean isCallbackParseOk = false;
			try {
				JSONObject json = new JSONObject(data);
				// A nonzero errno leaves the token null and logs the format error.
				int errCode = json.getInt("errno");
				if (errCode == 0) {
					// 获取access_token
					JSONObject content = json.getJSONObject("data");
					if (content != null) {
						access_token = content.getString("access_token");
						// Also kept in the field so that onGotMgInfo can save it.
						this.access_token = access_token;
						isCallbackParseOk = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!isCallbackParseOk) {
				Log.e(TAG, "严重错误！！" + "接口返回数据格式错误！！");
			}
		}
		// Logs only whether a token was found, never the token itself.
		Log.d(TAG, "parseAccessToken=" + (TextUtils.isEmpty(access_token) ? "empty" : "ok"));
		return access_token;
	}

	// ********************************************//
	// ******************** MG的登陆逻辑 ******************//
	// ********************************************//
	/**
	 * 获取到access_token时返回
	 * 
	 * @param accessToken
	 */
	protected void onGetAccessToken(String accessToken) {
		// An empty token or the cancel constant ends the login as a cancel; any other token is
		// checked by the app server with this object as listener.
		if (TextUtils.isEmpty(accessToken) || Constant.QH_LOGIN_BACK_CANNEL.equals(accessToken)) {
			loginListener.onCannel();
		} else {
			mTokenTask = TokenInfoTask.newInstance();
			mTokenTask.doRequest(context, accessToken, appId, appKey, this,
					Constant.APP_SERVER_URL_GET_TOKEN);
		}
	}

	@Override
	public void onGotMgInfo(MgInfo mgInfo) {
		// 登陆成功后的返回的数据
		mMgInfo = mgInfo;
		// Only "000" saves the user; otherwise the server message goes to loginListener as an
		// error.
		if ("000".equals(mMgInfo.getResponse_code())) {

			Bundle bundle = new Bundle();

			bundle.putString("mg_prefix_gameid",mMgInfo.getGame_code());
			bundle.putString("mg_prefix_mid", mMgInfo.getMid());
			bundle.putString("mg_prefix_nickname", mMgInfo.getGame_user_nickname());
			bundle.putString("mg_prefix_username", mMgInfo.getGame_user_name());
			bundle.putString("mg_prefix_qhuid", mMgInfo.getQihooUserId());
			bundle.putString("mg_prefix_token_360",access_token);
			// Copied from mg_prefix_scode, a key this class never writes.
			bundle.putString("mg_prefix_token", Util.getValueFromSharedPreferencesSave("mg_prefix_scode", context));

			// Saved before the listener runs, so later payments and mgSendCpSid calls read these
			// values.
			Util.sharedPreferencesSave(bundle, context);
			loginListener.onComplete(bundle);
		} else {
			loginListener.onVellalinError(new VellalinError(mMgInfo.getResponse_msg()));
		}
	}

	// ********************************************//
	// ******************** 初始化与销毁 ******************//
	// ********************************************//
	@Override
	public void mgDestroy(Context context) {
		Matrix.destroy(context);
		// The pending login and order requests are cancelled here.
		if(mTokenTask != null){
			mTokenTask.doCancel();
		}
		if(payInfoTask != null){
			payInfoTask.doCancel();
		}
		ProgressUtil.dismiss(payProgressDialog);
	}

	@Override
	public void mgInit(Context context, boolean isLandscape,MGCallbackListener callbackListener) {
		try {
			this.context = context;
			this.isLandscape = isLandscape;
			this.callbackListener = callbackListener;
			// A non-Activity context throws ClassCastException, which the catch reports as code
			// 100; the context and listener fields are already assigned by then.
			Matrix.init((Activity) context);
			this.callbackListener.callback(200, "初始化成功");
		} catch (Exception e) {
			this.callbackListener.callback(100, "初始化失败");
		}
	}
}
