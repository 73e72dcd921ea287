/* Stand-in for the game-platform bridge, which can't be had here: the engine's login calls. */
package com.mofang.api;

public interface ILoginHandler {
	void onLogin(EventArgs eventArgs);

	void onLoginCompleted(EventArgs eventArgs);

	void onLoginError(EventArgs eventArgs);
}
