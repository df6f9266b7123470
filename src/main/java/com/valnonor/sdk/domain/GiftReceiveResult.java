/*
 * A standalone reply with status and message strings, not built on ABCResult, so its outcome is
 * read through getStatus rather than getA.
 */
package com.valnonor.sdk.domain;

/**
 * 领取礼包的回复：status 为 "1" 表示成功
 */
public class GiftReceiveResult {
	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
