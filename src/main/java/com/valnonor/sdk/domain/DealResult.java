/*
 * Extends PageResult with ListsBean as its item type; each item holds game, title, first picture,
 * server, time, prices and device type, all as Strings with getters only.
 */
package com.valnonor.sdk.domain;

/**
 * 交易列表，分页
 */
public class DealResult extends PageResult<DealResult.ListsBean> {
	public static class ListsBean {
		private String gamename;
		private String title;
		private String pic1;
		private String server;
		private String time;
		private String prices;
		private String devicetype;

		public String getGamename() {
			return gamename;
		}

		public String getTitle() {
			return title;
		}

		public String getPic1() {
			return pic1;
		}

		public String getServer() {
			return server;
		}

		public String getTime() {
			return time;
		}

		public String getPrices() {
			return prices;
		}

		public String getDevicetype() {
			return devicetype;
		}
	}
}
