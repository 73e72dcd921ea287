/*
 * Told on the main thread that the server-id request has finished, whatever its outcome.
 */
package com.vellalin.listener;

public interface SendCpSidListener {
	void onGotSendCpSid();
}
