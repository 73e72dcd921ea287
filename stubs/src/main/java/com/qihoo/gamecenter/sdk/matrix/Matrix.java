/*
 * Stand-in for the 360 game-center SDK, which can't be had here. It shows no window and reaches no
 * 360 server: each call answers at once by the intent's function_code. Login (257) and account
 * switch (258) give a new access token each call, quit (2050) leaves, and pay (1025) is never paid.
 * setNextResult, called only by tests and tries, makes the next answer that JSON instead.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.UUID;

public final class Matrix {
	private static String nextResult;

	public static void init(Activity activity) {
	}

	public static void destroy(Context context) {
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		callback.onFinished(answer(intent));
	}

	/**
	 * Calls back before returning, on the caller's thread, unlike the 360 SDK, which answers only
	 * after its own activity has run.
	 */
	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		callback.onFinished(answer(intent));
	}

	public static void setNextResult(String json) {
		nextResult = json;
	}

	private static String answer(Intent intent) {
		String result = nextResult;
		nextResult = null;
		if (result != null) {
			return result;
		}
		switch (intent.getIntExtra("function_code", 0)) {
		case 257:
		case 258:
			return "{\"errno\":0,\"data\":{\"access_token\":\"" + UUID.randomUUID() + "\"}}";
		case 2050:
			return "{\"which\":2,\"label\":\"exit\"}";
		default:
			return "{\"error_code\":1,\"error_msg\":\"unpaid\"}";
		}
	}
}
