/*
 * Order reply: ABCResult's fields plus a c block with the order id as a String and status as an
 * int.
 */
package com.valnonor.sdk.domain;

/**
 * 订单：status 为 1 表示已支付
 */
public class OrderResult extends ABCResult {
	private CBean c;

	public CBean getC() {
		return c;
	}

	public static class CBean {
		private String orderid;
		private int status;

		public String getOrderid() {
			return orderid;
		}

		public int getStatus() {
			return status;
		}
	}
}
