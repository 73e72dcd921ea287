/* Stand-in for the game-platform bridge, which can't be had here: the engine's common calls. */
package com.mofang.api;

public interface ICommonHandler {
	void onEnterGame(String extendData);

	void showUserCenter();

	void logout();

	boolean isNeedPlatformInit();

	void onPlatformInit();

	boolean isCustomAppUpdate();

	void customAppUpdate(String updateUrl, String description, boolean bForceUpdate);

	void showExitDlg();
}
