/*
 * Receives the code and message with which SDK initialisation finished.
 */
package com.vellalin.appserver;

/**
 * 初始化结果的回调
 */
public interface MGCallbackListener {
	void callback(int code, String message);
}
