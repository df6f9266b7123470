/*
 * Reply for the float window's home page: ABCResult's fields plus a c block grouping three nested
 * beans, uinfo with the user's account values, ginfo with gamename and fanli, and post with t_desc
 * and url. Every field is a String except weidu, which is an int, and all are read through getters
 * only.
 */
package com.valnonor.sdk.domain;

/**
 * 悬浮窗主页信息
 */
public class MainfragmentResult extends ABCResult {
	private CBean c;

	public CBean getC() {
		return c;
	}

	public static class CBean {
		private UinfoBean uinfo;
		private GinfoBean ginfo;
		private PostBean post;

		public UinfoBean getUinfo() {
			return uinfo;
		}

		public GinfoBean getGinfo() {
			return ginfo;
		}

		public PostBean getPost() {
			return post;
		}
	}

	public static class UinfoBean {
		private String nicename;
		private String avatar;
		private String money;
		private String gold;
		private String id_card;
		private String mobile;
		private int weidu;

		public String getNicename() {
			return nicename;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getMoney() {
			return money;
		}

		public String getGold() {
			return gold;
		}

		public String getId_card() {
			return id_card;
		}

		public String getMobile() {
			return mobile;
		}

		public int getWeidu() {
			return weidu;
		}
	}

	public static class GinfoBean {
		private String gamename;
		private String fanli;

		public String getGamename() {
			return gamename;
		}

		public String getFanli() {
			return fanli;
		}
	}

	public static class PostBean {
		private String t_desc;
		private String url;

		public String getT_desc() {
			return t_desc;
		}

		public String getUrl() {
			return url;
		}
	}
}
