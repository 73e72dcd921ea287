/*
 * Stand-in for the game-platform bridge between the game engine and the activity, which can't be
 * had here. It keeps the activity's handlers; the login delegate hands the login values straight
 * back to the login handler, and the wait view is only logged. The engine's own calls into the
 * handlers are made by tests and tries.
 */
package com.mofang.api;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public final class MofangAPI {
	private static final String TAG = "MofangAPI";
	private static ILoginHandler loginHandler;
	private static ICommonHandler commonHandler;
	private static IEventsHandler eventsHandler;
	private static IPayHandler payHandler;

	public static void setLoginHandler(ILoginHandler handler) {
		loginHandler = handler;
	}

	public static void setCommonHandler(ICommonHandler handler) {
		commonHandler = handler;
	}

	public static void setEventsHandler(IEventsHandler handler) {
		eventsHandler = handler;
	}

	public static void setPayHandler(IPayHandler handler) {
		payHandler = handler;
	}

	public static LoginDelegate getLoginDelegate() {
		return new LoginDelegate();
	}

	public static CommonDelegate getCommonDelegate() {
		return new CommonDelegate();
	}

	public static final class LoginDelegate {
		public void login(List<NameValuePair> values) {
			Map<String, String> data = new LinkedHashMap<String, String>();
			for (NameValuePair value : values) {
				data.put(value.getName(), value.getValue());
			}
			loginHandler.onLoginCompleted(new EventArgs(data));
		}
	}

	public static final class CommonDelegate {
		public void showWaitView(int type) {
			Log.i(TAG, "showWaitView " + type);
		}

		public void hideWaitView() {
			Log.i(TAG, "hideWaitView");
		}
	}
}
