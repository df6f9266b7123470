/*
 * Gson binds the reply's c array into CBean items whose fields all stay strings as sent; a reply
 * without c leaves getC returning null.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * 系统消息，c 为本页消息
 */
public class SystemMessageResult {
	private List<CBean> c;

	public List<CBean> getC() {
		return c;
	}

	public static class CBean {
		private String id;
		private String title;
		private String content;
		private String addtime;
		private String url;
		private String status;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getAddtime() {
			return addtime;
		}

		public String getUrl() {
			return url;
		}

		public String getStatus() {
			return status;
		}

		/**
		 * status is the only field with a setter, so it can be changed on the bean after binding
		 * without a new request.
		 */
		public void setStatus(String status) {
			this.status = status;
		}
	}
}
