/*
 * Payment parameters as public string fields, amounts and counts included, all null until
 * assigned.
 */
package com.vellalin.common;

/**
 * 支付参数，金额与数量也是字符串
 */
public class PaymentTO {
	public String uid;
	public String usn;
	public String gid;
	public String sid;
	public String eif;
	public String nickname;
	public String fixedmoney;
	public String paymoney;
	public String count;
	public String produceId;
	public String produceName;
}
