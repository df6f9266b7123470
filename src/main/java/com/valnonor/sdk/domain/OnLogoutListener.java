/*
 * ValnonorSDKManager.showFloatView stores it in FloatWindowManager.logoutCallback.
 */
package com.valnonor.sdk.domain;

/**
 * 注销（切换账号）回调
 */
public interface OnLogoutListener {
	void logoutSuccess(LogoutcallBack back);

	void logoutError(LogoutErrorMsg error);
}
