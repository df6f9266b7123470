/*
 * Extends PageResult with ListsBean as its item type; each ListsBean carries one coupon's name,
 * game, amounts and end time as Strings read through getters.
 */
package com.valnonor.sdk.domain;

/**
 * 我的代金券，分页
 */
public class CouponMyListResult extends PageResult<CouponMyListResult.ListsBean> {
	public static class ListsBean {
		private String coupon_name;
		private String gamename;
		private String coupon_money;
		private String pay_money;
		private String end_time;

		public String getCoupon_name() {
			return coupon_name;
		}

		public String getGamename() {
			return gamename;
		}

		public String getCoupon_money() {
			return coupon_money;
		}

		public String getPay_money() {
			return pay_money;
		}

		public String getEnd_time() {
			return end_time;
		}
	}
}
