/*
 * Plain holder of the login account strings; the fields are public and written directly, with no
 * getters.
 */
package com.valnonor.sdk.domain;

public class ValnonorUserInfo {
	public String username;
	public String password;
	public String logintime;
	/** 当前使用的小号 */
	public String trumpetusername;
}
