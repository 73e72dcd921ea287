/*
 * Forwards info-level messages with their tag to android.util.Log.
 */
package com.talnolor.shell.utils;

public final class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
