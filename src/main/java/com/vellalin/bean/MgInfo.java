/*
 * Read-only view of the login reply JSON. Each getter returns one field by name, or an empty
 * string when the field is absent. A failure reply holding only response_code and response_msg
 * therefore still reads without exceptions.
 */
package com.vellalin.bean;

import org.json.JSONObject;

/**
 * 应用服务器登录接口的返回
 */
public class MgInfo {
	private final JSONObject reply;

	public MgInfo(JSONObject reply) {
		this.reply = reply;
	}

	public String getResponse_code() {
		return reply.optString("response_code");
	}

	public String getResponse_msg() {
		return reply.optString("response_msg");
	}

	public String getMid() {
		return reply.optString("mid");
	}

	public String getGame_code() {
		return reply.optString("game_code");
	}

	public String getGame_user_name() {
		return reply.optString("game_user_name");
	}

	public String getGame_user_nickname() {
		return reply.optString("game_user_nickname");
	}

	public String getQihooUserId() {
		return reply.optString("qihooUserId");
	}
}
