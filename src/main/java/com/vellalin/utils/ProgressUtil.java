/*
 * Shows and hides a cancellable wait dialog.
 */
package com.vellalin.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {

	/**
	 * 显示可取消的进度框
	 */
	public static ProgressDialog show(Context context,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("请稍候...");
		dialog.setCancelable(true);
		// Called when the user cancels the dialog, which setCancelable(true) allows.
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	public static void dismiss(ProgressDialog dialog) {
		// Tolerates null and an already closed dialog, so it can be called on every exit path.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
