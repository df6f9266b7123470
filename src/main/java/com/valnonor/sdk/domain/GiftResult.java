/*
 * Extends PageResult with ListsBean as its item type. Each ListsBean describes one gift through
 * text fields for its content, code, claim status and counts; percentage, quantity and remain_num
 * arrive as Strings.
 */
package com.valnonor.sdk.domain;

/**
 * 礼包列表，分页
 */
public class GiftResult extends PageResult<GiftResult.ListsBean> {
	public static class ListsBean {
		private String id;
		private String name;
		private String image;
		private String context;
		private String excerpt;
		private String instructions;
		private String code;
		private String getstatus;
		private String percentage;
		private String quantity;
		private String remain_num;
		/**
		 * The only int in the item, so callers can compare it without parsing.
		 */
		private int role_level;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImage() {
			return image;
		}

		public String getContext() {
			return context;
		}

		public String getExcerpt() {
			return excerpt;
		}

		public String getInstructions() {
			return instructions;
		}

		public String getCode() {
			return code;
		}

		public String getGetstatus() {
			return getstatus;
		}

		public String getPercentage() {
			return percentage;
		}

		public String getQuantity() {
			return quantity;
		}

		public String getRemain_num() {
			return remain_num;
		}

		public int getRole_level() {
			return role_level;
		}
	}
}
