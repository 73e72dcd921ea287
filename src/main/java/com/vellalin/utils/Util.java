/*
 * Small helpers: an OK alert, the app label, and string storage in one private preferences file
 * that the read and save methods share.
 */
package com.vellalin.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class Util {
	private static final String PREFERENCES_NAME = "vellalin_sdk";

	/**
	 * 弹出提示框
	 */
	public static void alert(Context context, String text) {
		new AlertDialog.Builder(context).setMessage(text)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * 读取保存的值，没有时返回空字符串
	 */
	public static String getValueFromSharedPreferencesSave(String key, Context context) {
		// A missing key reads as an empty string, never null.
		return preferences(context).getString(key, "");
	}

	/**
	 * 保存 bundle 里的每个字符串
	 */
	public static void sharedPreferencesSave(Bundle bundle, Context context) {
		SharedPreferences.Editor editor = preferences(context).edit();
		for (String key : bundle.keySet()) {
			editor.putString(key, bundle.getString(key));
		}
		// commit writes synchronously, so a read right after this call sees the new values.
		editor.commit();
	}

	/**
	 * 应用的名字
	 */
	public static String getAPkName(Context context) {
		return context.getPackageManager()
				.getApplicationLabel(context.getApplicationInfo()).toString();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
