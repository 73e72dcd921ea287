/* Stand-in for the game-platform bridge, which can't be had here: engine events. */
package com.mofang.api;

public interface IEventsHandler {
	class EventArgs {
	}

	void onEvent(IEventsHandler.EventArgs event);

	void onExit(com.mofang.api.EventArgs eventArgs);
}
