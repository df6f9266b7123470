/*
 * Filled by Gson from the identify reply; a missing key leaves code 0 and data null.
 */
package com.valnonor.sdk.domain;

/**
 * 实名认证的回复：code 为 1 表示成功，data 为提示信息
 */
public class ResultCode {
	private int code;
	private String data;

	public int getCode() {
		return code;
	}

	public String getData() {
		return data;
	}
}
