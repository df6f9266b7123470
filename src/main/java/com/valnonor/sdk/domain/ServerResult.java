/*
 * Binds a paged server list: PageResult supplies the page fields, and each ListsBean holds server
 * name, day and hour strings; isOver stays false unless set locally.
 */
package com.valnonor.sdk.domain;

/**
 * 开服列表，分页
 */
public class ServerResult extends PageResult<ServerResult.ListsBean> {
	public static class ListsBean {
		/** 列表末尾的标记项，不来自服务器 */
		public boolean isOver;
		private String servername;
		private String day;
		private String hour;

		public String getServername() {
			return servername;
		}

		public String getDay() {
			return day;
		}

		public String getHour() {
			return hour;
		}
	}
}
