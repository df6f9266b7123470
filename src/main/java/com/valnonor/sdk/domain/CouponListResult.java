/*
 * Reply shape for coupons that can be claimed: c holds a CBean whose data list has one DataBean
 * per coupon. Every value, amounts and end time included, is a String with a getter and no setter,
 * so the fields are filled by whatever parses the reply.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * 可领取的代金券
 */
public class CouponListResult {
	private CBean c;

	public CBean getC() {
		return c;
	}

	public static class CBean {
		private List<DataBean> data;

		public List<DataBean> getData() {
			return data;
		}

		public static class DataBean {
			private String cid;
			private String name;
			private String gamename;
			private String coupon_money;
			private String pay_money;
			private String end_time;

			public String getCid() {
				return cid;
			}

			public String getName() {
				return name;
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
}
