/*
 * Extends PageResult with ListsBean as its item type; each entry holds a tag, title, picture, time
 * and url, all as Strings with getters only.
 */
package com.valnonor.sdk.domain;

/**
 * 资讯攻略列表，分页
 */
public class GongLueResult extends PageResult<GongLueResult.ListsBean> {
	public static class ListsBean {
		private String tag;
		private String post_title;
		private String pic;
		private String time;
		private String url;

		public String getTag() {
			return tag;
		}

		public String getPost_title() {
			return post_title;
		}

		public String getPic() {
			return pic;
		}

		public String getTime() {
			return time;
		}

		public String getUrl() {
			return url;
		}
	}
}
