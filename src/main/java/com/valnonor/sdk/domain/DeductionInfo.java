/*
 * All five fields are Strings with getters and no setters, so amounts and the time arrive as text
 * and any arithmetic needs parsing first.
 */
package com.valnonor.sdk.domain;

/**
 * 抵扣券：av 为 "1" 表示可用
 */
public class DeductionInfo {
	private String gamename;
	private String coupon_money;
	private String pay_money;
	private String av_time;
	private String av;

	public String getGamename() {
		return gamename;
	}

	public String getCoupon_money() {
		return coupon_money;
	}

	public String getPay_money() {
		return pay_money;
	}

	public String getAv_time() {
		return av_time;
	}

	public String getAv() {
		return av;
	}
}
