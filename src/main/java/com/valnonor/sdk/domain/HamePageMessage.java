/*
 * A one-method callback, so it can be written as a lambda; the boolean is the only data it sends.
 */
package com.valnonor.sdk.domain;

/**
 * 悬浮窗界面之间的回调，关闭时传 false
 */
public interface HamePageMessage {
	void sendMessage(boolean clickOk);
}
