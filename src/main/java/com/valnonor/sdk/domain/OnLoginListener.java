/*
 * LoginDialog.login calls exactly one of the two methods for each attempt, on the main thread.
 */
package com.valnonor.sdk.domain;

/**
 * 登录回调
 */
public interface OnLoginListener {
	void loginSuccess(LogincallBack back);

	void loginError(LoginErrorMsg error);
}
