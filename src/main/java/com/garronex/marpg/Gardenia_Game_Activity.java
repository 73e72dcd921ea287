/*
 * Connects the game shell's login, payment, common and event handler interfaces to a channel SDK
 * through one SDK instance. onCreate must run first: it builds that instance from the appId and
 * appKey values in Config, starts it, and registers this activity as all four handlers. Login is
 * asynchronous. The SDK dialog returns mid and token, which are signed and passed to the shell's
 * login delegate. Payments are built in sdkRecharge from the order id, the event amount and values
 * kept in shared preferences. The shared mSDKInstance is also used for entering the game, logout
 * and teardown.
 */
package com.garronex.marpg;

import android.os.Bundle;
import android.widget.Toast;

import com.gardenia.util.MD5;
import com.gardenia.util.StringUtil;
import com.mofang.api.ICommonHandler;
import com.mofang.api.IEventsHandler;
import com.mofang.api.ILoginHandler;
import com.mofang.api.IPayHandler;
import com.mofang.api.MofangAPI;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.appserver.MGCallbackListener;
import com.vellalin.common.PaymentTO;
import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.listener.PaymentListener;
import com.vellalin.listener.ServiceListener;
import com.vellalin.mg.Vellalin;
import com.vellalin.utils.Util;
import com.talnolor.shell.BaseActivity;
import com.talnolor.shell.Config;
import com.talnolor.shell.GardeniaHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Gardenia_Game_Activity extends BaseActivity implements
		ICommonHandler, IEventsHandler, ILoginHandler, IPayHandler {

	/**
	 * Field initializers run when the activity is constructed, before onCreate, so
	 * Config.instance() must already be able to reach the application context here; a missing
	 * property gives an empty string.
	 */
	private final String appId = Config.instance().getString("QD_Property1", "");
	private final String appKey = Config.instance().getString("QD_Property2", "");

	/**
	 * In this class the role fields are only initialized to empty strings; mRoleName is read as
	 * the payment nickname.
	 */
	private String mRoleId = "";
	private String mRoleName = "";
	private String mRoleLevel = "";
	private String mServerName = "";
	private boolean hasLogin = false;
	/**
	 * Stays null until onCreate, and sdkRecharge, onEnterGame, logout and onDestroy dereference it
	 * without a check.
	 */
	private MGBaseAbstract mSDKInstance = null;
	/**
	 * Set from the mid in the login result and not read elsewhere in this class.
	 */
	private String mSDKUserId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs before the handlers are registered, so any shell callback that reaches this
		// activity finds the instance already set.
		mSDKInstance = MGBaseAbstract.getInstance(Vellalin.class, this, appId, appKey);
		mSDKInstance.mgInit(this, true, new MGCallbackListener() {
			
			@Override
			public void callback(int code, String message) {
				// The init result is only logged; no field depends on the init code or message.
				com.talnolor.shell.utils.Log.i("kudong360", "arg0 = " + code);
				com.talnolor.shell.utils.Log.i("kudong360", "arg1 = " + message);
			}
		});

		// Login Handler
		MofangAPI.setLoginHandler(this);
		// Common Handler
		MofangAPI.setCommonHandler(this);
		// Events Handler
		MofangAPI.setEventsHandler(this);
		// Pay Handler
		MofangAPI.setPayHandler(this);

	}
	
	@Override
	public void onEvent(IEventsHandler.EventArgs event) {
		com.talnolor.shell.utils.Log.i("kudong360", "onEvent");
	}

	@Override
	public void onExit(com.mofang.api.EventArgs eventArgs) {
	}

	
	/**
	 * The shell's exit processing replaces any exit dialog from the SDK.
	 */
	@Override
	public void showExitDlg() {
		// 游戏提供退出对话框界面或处理
		GardeniaHelper.processExit();
	}

	// //////////////////////Login Handler///////////////////////
	@Override
	public void onLoginCompleted(com.mofang.api.EventArgs eventArg) {
		// The event goes to handleLoginCompleted before the log line, so an exception thrown there
		// skips the log.
		handleLoginCompleted(eventArg);
		com.talnolor.shell.utils.Log.i("kudong360", "onLoginCompleted");
	}

	@Override
	public void onLogin(com.mofang.api.EventArgs eventArgs) {

		// Only opens the SDK login; the result arrives later in the DialogListener built in
		// login().
		login();
		com.talnolor.shell.utils.Log.i("kudong360", "onLogin");
	}

	@Override
	public void onLoginError(com.mofang.api.EventArgs eventArgs) {
		MofangAPI.getCommonDelegate().showWaitView(3);
		com.talnolor.shell.utils.Log.i("kudong360", "onLoginError");
	}

	private void login() {
		// Calls getInstance again with the same class and keys as onCreate instead of using
		// mSDKInstance.
		MGBaseAbstract.getInstance(Vellalin.class, this, appId, appKey).mgLogin(this, new DialogListener(){

			@Override
			public void onCannel() {
				
			}

			@Override
			public void onComplete(Bundle bundle) {
				// getString returns null for a missing key, and string concatenation then adds the
				// text "null" to the signed string.
				String mid = bundle.getString("mg_prefix_mid");
				mSDKUserId = mid;
				String token = bundle.getString("mg_prefix_token");
				
				final String secret_creat = "pLcGnzZd3NL9lMQ9v";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("mid", mid));
				nameValuePairs.add(new BasicNameValuePair("token", token));
				
				// The sign is MD5 of mid, token and the fixed string joined with no separators in
				// that order, so reordering any piece changes the digest.
				String mdString = mid + token + secret_creat;
				String md5 = MD5.digest(mdString);
				nameValuePairs.add(new BasicNameValuePair("sign", md5));
				
				// Three pairs are passed: mid, token, sign. The wait view is hidden and the
				// toolbar shown only on this success path.
				MofangAPI.getLoginDelegate().login(nameValuePairs);
				// 收起进度条
				MofangAPI.getCommonDelegate().hideWaitView();
				// 显示悬浮窗
				mSDKInstance.mgShowToolbar();
			}

			@Override
			public void onError(DialogError error) {
				// The error paths only show a toast; the wait view and toolbar are not touched.
				Toast.makeText(Gardenia_Game_Activity.this, "登录SDK失败：" +error.getMessage(),Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onVellalinError(VellalinError error) {
				Toast.makeText(Gardenia_Game_Activity.this, "登录SDK出错：" +error.getMessage(),Toast.LENGTH_SHORT).show();
			}});   
	}

	// //////////////////////Pay Handler///////////////////////
	@Override
	public void onPay(com.mofang.api.EventArgs eventArgs) {
		// 创建订单
		createOrder(eventArgs);
	}

	
	@Override
	public void sdkRecharge(com.mofang.api.EventArgs eventArgs, String orderId, String productInfo) {
		
		com.talnolor.shell.utils.Log.i("kudong360SDK", "Pay  OrderId :" + orderId);

		// An absent amount falls back to "0" and is passed on as a string without parsing.
		String amount = "0";
		if(eventArgs.getEventData("amount") != null){
			amount = eventArgs.getEventData("amount");
		}
		
		PaymentTO pto = new PaymentTO();
		// uid, usn and gid come from shared preferences under the same mg_prefix_ key style as the
		// login bundle, not from the fields of this class.
		pto.uid = Util.getValueFromSharedPreferencesSave("mg_prefix_mid", this);
		pto.usn = Util.getValueFromSharedPreferencesSave("mg_prefix_username", this);
		pto.gid = Util.getValueFromSharedPreferencesSave("mg_prefix_gameid", this);
		pto.sid = serverId;
		// The shell's orderId goes in eif so the SDK payment carries the game order.
		pto.eif = orderId;
		pto.nickname = mRoleName;
		pto.fixedmoney = "1";
		pto.paymoney = amount;
		
		mSDKInstance.mgPayment(this, pto, new PaymentListener() {

			// Both error callbacks are empty, so a failed payment shows no message.
			@Override
			public void onError(Error error) {
				
			}

			@Override
			public void onVellalinError(VellalinError error) {
				
			}

			@Override
			public void onComplete(Bundle bundle) {
				// Only "success" or "fail" shows a toast; any other state shows nothing.
				String state = bundle.getString("state");
				if (StringUtil.equals(state, "success")) {
					Toast.makeText(Gardenia_Game_Activity.this, "支付成功!", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.equals(state, "fail")) {
					Toast.makeText(Gardenia_Game_Activity.this, "支付失败！", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	@Override
	public String createMD5(com.mofang.api.EventArgs eventArgs)
	{
		// TODO:请将此签名计算放到服务器，不要在客户端进行
		final String secret_creat = "pLcGnzZd3NL9lMQ9v";
		
		String priceString = eventArgs.getEventData("amount");
		
		// For example, identityId "42" and amount "6" give "426" followed by the constant before
		// hashing; a missing amount is formatted as "null".
		String mdString = String.format("%s%s%s", identityId, priceString, secret_creat);
		
		return MD5.digest(mdString);
	}
	
	// //////////////////////Common Handler///////////////////////
	@Override
	public void onEnterGame(String extendData) {
		com.talnolor.shell.utils.Log.i("kudong360SDK", "extendData  :" + extendData);
		// Sends the stored mid and the current serverId to the SDK; extendData is only logged.
		mSDKInstance.mgSendCpSid(this, Util.getValueFromSharedPreferencesSave("mg_prefix_mid", this), serverId);
	}

	@Override
	public void showUserCenter() {
	}

	@Override
	public void logout() {
		// The listener is empty, so the shell gets no logout result from this path.
		mSDKInstance.mgLogout(this, new ServiceListener(){

			@Override
			public void onComplete(Bundle bundle) {
				
				
			}

			@Override
			public void onError(Error error) {
				
				
			}

			@Override
			public void onVellalinError(VellalinError error) {
				
				
			}});
	}

	@Override
	public boolean isNeedPlatformInit() {
		// Returns false and onPlatformInit is empty, so this class does no separate platform init.
		return false;
	}

	@Override
	public void onPlatformInit() {
	}
	
	@Override
	public boolean isCustomAppUpdate() {
		// Returns false and customAppUpdate is empty.
		return false;
	}

	@Override
	public void customAppUpdate(String updateUrl, String description,
			boolean bForceUpdate) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The SDK instance is released after the superclass teardown.
		mSDKInstance.mgDestroy(this);
	}
}
