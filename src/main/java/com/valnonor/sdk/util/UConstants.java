/*
 * All fields are null until init, which sets the base and appends a fixed path for each page, e.g.
 * URL_DEAL = base + "/page/deal". A base ending in a slash yields a double slash here and in
 * ApiClient, which adds "/api/" the same way.
 */
package com.valnonor.sdk.util;

/**
 * 平台页面地址，都在平台服务器地址下；地址在初始化时由 init 设置
 */
public class UConstants {
	/** 平台服务器地址，读自宿主应用 manifest 的 VALNONOR_SERVER */
	public static String BASE_URL;
	/** 用户隐私协议 */
	public static String URL_USER_AGREMENT;
	/** 注销须知 */
	public static String URL_USER_CANCELLATION;
	/** 客服 */
	public static String WEBVIEW_KEFU;
	/** 个人中心 */
	public static String URL_Float_USER;
	/** 交易 */
	public static String URL_DEAL;
	/** 返利 */
	public static String URL_FANLI;

	public static void init(String baseUrl) {
		BASE_URL = baseUrl;
		URL_USER_AGREMENT = baseUrl + "/page/agreement";
		URL_USER_CANCELLATION = baseUrl + "/page/cancellation";
		WEBVIEW_KEFU = baseUrl + "/page/kefu";
		URL_Float_USER = baseUrl + "/page/user";
		URL_DEAL = baseUrl + "/page/deal";
		URL_FANLI = baseUrl + "/page/fanli";
	}

}
