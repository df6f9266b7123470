/*
 * ValnonorSDKManager calls initSuccess or initError once its init request finishes, and ExitDialog
 * calls exitSuccess when exit is confirmed.
 */
package com.valnonor.sdk.domain;

/**
 * SDK初始化与退出的回调
 */
public interface OnInstanceLinstener {
	void initSuccess();

	void initError(String msg);

	void exitSuccess();
}
