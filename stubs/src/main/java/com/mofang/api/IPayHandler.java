/* Stand-in for the game-platform bridge, which can't be had here: the engine's pay call. */
package com.mofang.api;

public interface IPayHandler {
	void onPay(EventArgs eventArgs);
}
