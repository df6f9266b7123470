/*
 * Login reply: ABCResult's fields plus a c block. LoginDialog.login stores username,
 * trumpetusername and logintime on the user and passes username, sign and real_name_type to the
 * login listener.
 */
package com.valnonor.sdk.domain;

/**
 * 登录回复
 */
public class LoginResult extends ABCResult {
	private CBean c;

	public CBean getC() {
		return c;
	}

	public static class CBean {
		private String username;
		private String sign;
		private String trumpetusername;
		private int real_name_type;
		private String logintime;

		public String getUsername() {
			return username;
		}

		public String getSign() {
			return sign;
		}

		public String getTrumpetusername() {
			return trumpetusername;
		}

		public int getReal_name_type() {
			return real_name_type;
		}

		public String getLogintime() {
			return logintime;
		}
	}
}
