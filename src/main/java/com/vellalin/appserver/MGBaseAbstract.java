/*
 * Common contract of the channel SDKs, with one instance per process. getInstance builds the first
 * instance by reflection on the given class. Every later call returns that same object, whatever
 * class or keys are passed. Callers then drive it through init, login, server id, payment, logout
 * and destroy.
 */
package com.vellalin.appserver;

import android.content.Context;

import com.vellalin.common.PaymentTO;
import com.vellalin.listener.DialogListener;
import com.vellalin.listener.PaymentListener;
import com.vellalin.listener.ServiceListener;

/**
 * 各渠道SDK的公共接口：一个进程只有一个实例，由第一次 getInstance 创建
 */
public abstract class MGBaseAbstract {
	private static MGBaseAbstract instance;

	public MGBaseAbstract(String appId, String appKey) {
	}

	/**
	 * Synchronized so two threads cannot both see null and create two instances. Only a public
	 * (String, String) constructor is found. A failed construction leaves instance null, so the
	 * next call tries again.
	 */
	public static synchronized MGBaseAbstract getInstance(
			Class<? extends MGBaseAbstract> sdkClass, Context context,
			String appId, String appKey) {
		if (instance == null) {
			try {
				instance = sdkClass.getConstructor(String.class, String.class)
						.newInstance(appId, appKey);
			} catch (Exception e) {
				throw new IllegalStateException("cannot create " + sdkClass.getName(), e);
			}
		}
		return instance;
	}

	public abstract void mgInit(Context context, boolean isLandscape,
			MGCallbackListener callbackListener);

	public abstract void mgLogin(Context context, DialogListener dialogListener);

	public abstract void mgSwitchAccount(Context context, DialogListener accountListener);

	public abstract void mgSendCpSid(Context context, String mid, String sid);

	public abstract void mgLogout(Context context, ServiceListener logoutListener);

	public abstract void mgUserInfo();

	public abstract void mgPayment(Context context, PaymentTO payment,
			PaymentListener paymentListener);

	public abstract void mgDestroy(Context context);

	/**
	 * 显示悬浮窗：有悬浮窗的渠道重写，没有的渠道什么也不做
	 */
	public void mgShowToolbar() {
	}
}
