/*
 * LoginDialog.login fills it from the server reply after a successful login and hands it to
 * loginSuccess.
 */
package com.valnonor.sdk.domain;

/**
 * 登录成功的结果
 */
public class LogincallBack {
	public String username;
	public String sign;
	/** 实名类型 */
	public int RealNameType;
}
