/*
 * Reports upload progress as bytes sent so far out of the total.
 */
package com.zentero.framework.http;

public interface RequestProgressListener {
	void sendRequestProgressMessage(int bytesSent, int totalBytes);
}
