/*
 * Outcome of a login or account dialog: cancelled, completed with a Bundle of values, a dialog
 * error, or an SDK error.
 */
package com.vellalin.listener;

import android.os.Bundle;

import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;

public interface DialogListener {
	void onCannel();

	void onComplete(Bundle values);

	void onError(DialogError e);

	void onVellalinError(VellalinError e);
}
