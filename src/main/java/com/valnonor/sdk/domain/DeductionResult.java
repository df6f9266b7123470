/*
 * Adds to ABCResult's two reply fields a c list with one DeductionInfo per coupon.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * 抵扣券列表
 */
public class DeductionResult extends ABCResult {
	private List<DeductionInfo> c;

	public List<DeductionInfo> getC() {
		return c;
	}
}
