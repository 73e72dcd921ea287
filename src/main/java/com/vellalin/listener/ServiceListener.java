/*
 * Outcome of a service call such as logout: completed with a Bundle, or one of two error kinds.
 */
package com.vellalin.listener;

import android.os.Bundle;

import com.vellalin.error.VellalinError;

public interface ServiceListener {
	void onComplete(Bundle values);

	void onError(Error e);

	void onVellalinError(VellalinError e);
}
