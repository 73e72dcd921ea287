/*
 * Receives the login reply from TokenInfoTask on the main thread, after its scode has been saved.
 */
package com.vellalin.listener;

import com.vellalin.bean.MgInfo;

public interface TokenInfoListener {
	void onGotMgInfo(MgInfo mgInfo);
}
