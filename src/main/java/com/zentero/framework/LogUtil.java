/*
 * Forwards error and warning messages, with or without a throwable, to android.util.Log.
 */
package com.zentero.framework;

import android.util.Log;

public final class LogUtil {

	public static void logError(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void logWarning(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public static void logFailure(String tag, String msg) {
		Log.e(tag, msg);
	}
}
