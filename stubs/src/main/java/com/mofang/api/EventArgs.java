/* Stand-in for the game-platform bridge, which can't be had here: the values of an engine event. */
package com.mofang.api;

import java.util.Map;

public class EventArgs {
	private final Map<String, String> data;

	public EventArgs(Map<String, String> data) {
		this.data = data;
	}

	public String getEventData(String key) {
		return data.get(key);
	}
}
