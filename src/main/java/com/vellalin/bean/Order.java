/*
 * Read-only view of the order reply JSON. Each getter returns one field by name, or an empty
 * string when it is absent, including for the failure reply whose response_code is "-1".
 */
package com.vellalin.bean;

import org.json.JSONObject;

/**
 * 应用服务器下单接口的返回
 */
public class Order {
	private final JSONObject reply;

	public Order(JSONObject reply) {
		this.reply = reply;
	}

	public String getResponse_code() {
		return reply.optString("response_code");
	}

	public String getResponse_msg() {
		return reply.optString("response_msg");
	}

	public String getOrder_id() {
		return reply.optString("order_id");
	}

	public String getAmount() {
		return reply.optString("amount");
	}

	public String getRate() {
		return reply.optString("rate");
	}

	public String getNotifyUri() {
		return reply.optString("notifyUri");
	}

	public String getEif() {
		return reply.optString("eif");
	}
}
