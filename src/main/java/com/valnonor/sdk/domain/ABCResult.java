package com.valnonor.sdk.domain;

/**
 * 服务器通用回复：a 为 "1" 表示成功，b 为提示信息
 */
public class ABCResult {
	/**
	 * Only "1" counts as success. On any other value, b is the message to show.
	 */
	private String a;
	private String b;

	public String getA() {
		return a;
	}

	public String getB() {
		return b;
	}
}
