/*
 * Static fields shared across the SDK for the life of the process, with no reset, so the last
 * write to each one wins. ValnonorSDKManager fills gameId, sp and the init config values, and a
 * successful LoginDialog.login sets userInfo and isLogin and clears isSwitchAccount.
 */
package com.valnonor.sdk;

import com.valnonor.sdk.domain.RoleInfo;
import com.valnonor.sdk.domain.ValnonorUserInfo;

/**
 * SDK的共享状态
 */
public class ValnonorSDKAppService {
	/** 当前登录的用户 */
	public static ValnonorUserInfo userInfo;
	public static String gameId;
	/** 推广码，设置了才会带在链接上 */
	public static String sp;
	public static RoleInfo roleInfo;
	public static boolean isLogin = false;
	public static boolean isSwitchAccount = false;
	public static boolean isQuickLogin = false;
	public static boolean floatEnabled = true;
	public static boolean showFloatSetting = false;
	public static int couponSwitch = 0;
	public static String imageUrl1, imageUrl2, imageUrl3, imageUrl4, imageUrl5;
	/** 订单支付状态，1为已支付 */
	public static int payStatus = 0;
	public static boolean waitDialogShowing = false;
}
