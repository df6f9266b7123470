/*
 * Holds only the username, public and unset until the caller assigns it.
 */
package com.valnonor.sdk.domain;

/**
 * 注销成功的结果
 */
public class LogoutcallBack {
	public String username;
}
