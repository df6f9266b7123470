/*
 * Plain holder with public fields and the default constructor, so code and msg start as 0 and
 * null.
 */
package com.valnonor.sdk.domain;

/**
 * 注销失败的原因
 */
public class LogoutErrorMsg {
	public int code;
	public String msg;
}
