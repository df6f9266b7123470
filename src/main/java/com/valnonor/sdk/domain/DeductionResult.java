package com.valnonor.sdk.domain;

import java.util.List;

/**
 * 抵扣券列表
 */
public class DeductionResult {
	private String a;
	private List<DeductionInfo> c;

	public String getA() {
		return a;
	}

	public List<DeductionInfo> getC() {
		return c;
	}
}
