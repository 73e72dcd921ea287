/*
 * Ends the game by killing the current process; nothing after the call runs.
 */
package com.talnolor.shell;

import android.os.Process;

public final class GardeniaHelper {

	/**
	 * 结束游戏进程
	 */
	public static void processExit() {
		Process.killProcess(Process.myPid());
	}
}
