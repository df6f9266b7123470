/*
 * Reply to the init request: ABCResult's fields plus a c config block. When getA() is "1",
 * ValnonorSDKManager copies the five image URLs, coupon_switch and float_setting into
 * ValnonorSDKAppService, turning the float setting on only when float_setting equals 1.
 */
package com.valnonor.sdk.domain;

/**
 * 初始化回复
 */
public class InitResult extends ABCResult {
	private CBean c;

	public CBean getC() {
		return c;
	}

	public static class CBean {
		private String image1;
		private String image2;
		private String image3;
		private String image4;
		private String image5;
		private int coupon_switch;
		private int float_setting;

		public String getImage1() {
			return image1;
		}

		public String getImage2() {
			return image2;
		}

		public String getImage3() {
			return image3;
		}

		public String getImage4() {
			return image4;
		}

		public String getImage5() {
			return image5;
		}

		public int getCoupon_switch() {
			return coupon_switch;
		}

		public int getFloat_setting() {
			return float_setting;
		}
	}
}
