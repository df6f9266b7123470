/*
 * Gson fills the fields from the JSON keys of the same names; an absent key leaves lists null and
 * a page number 0.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * 分页列表回复：lists 为当前页，now_page、total_page 为页码
 */
public class PageResult<T> {
	private List<T> lists;
	private int now_page;
	private int total_page;

	public List<T> getLists() {
		return lists;
	}

	public int getNow_page() {
		return now_page;
	}

	public int getTotal_page() {
		return total_page;
	}
}
