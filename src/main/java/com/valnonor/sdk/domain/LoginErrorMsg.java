/*
 * LoginDialog.login builds it with code -1 for a network failure and 0 for a refusal from the
 * server.
 */
package com.valnonor.sdk.domain;

/**
 * 登录失败的原因
 */
public class LoginErrorMsg {
	public int code;
	public String msg;

	public LoginErrorMsg(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}

