/* Stand-in for the 360 game-center SDK, which can't be had here: the callback it answers through. */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
