/*
 * Bridges QuickSDK login, logout and role reporting to the ValnonorSDKManager channel SDK and
 * keeps the current UserInfo. login opens the channel login screen. On success, it attaches the
 * floating view, whose logout callback reports a logout and starts a new login. It then builds a
 * UserInfo and hands it to Connect.login along with the login notifier. logoutSuccessed clears
 * userInfo, so getUserInfo returns null until the next successful login. Exceptions are sent to
 * ExCollector where they are caught and forwarded to the matching QuickSDK notifier.
 */
package com.quicksdk.apiadapter.mangtunew;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.LogoutErrorMsg;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;

/**
 * 用户功能 接口实现类
 */
public class UserAdapter implements IUserAdapter {
	/** 当前用户信息。登录成功后，将获取到的当前用户 UserInfo 赋给userInfo. */
	private UserInfo userInfo = null;
	private String tag = ActivityAdapter.TAG;
	/** 角色类型 */
	private int role_type;
	/** 是否已进入游戏，默认值为true */
	private boolean isEnter = true;

	@Override
	public void login(final Activity activity) {
		Log.d(tag, "login");
		try {
			ValnonorSDKManager.getInstance(activity, ActivityAdapter.onInstanceLinstener).showLogin(activity, new OnLoginListener() {


				@Override
				public void loginSuccess(LogincallBack back) {

					// The float view is attached on every login success, before the login result
					// is passed on; its logout listener drives account switching.
					ValnonorSDKManager.getInstance(activity, ActivityAdapter.onInstanceLinstener).showFloatView(new OnLogoutListener() {

						@Override
						public void logoutSuccess(LogoutcallBack back) {
							Log.d(tag, "switch account");

							// Reporting the logout first clears userInfo, and login then reopens
							// the channel login with the same activity. QuickSDK therefore sees a
							// switch as a logout followed by a new login, not through the
							// switch-account notifier.
							logoutSuccessed();
							login(activity);
						}


						@Override
						public void logoutError(LogoutErrorMsg error) {
							logoutFailed("code->" + error.code + " msg->" + error.msg);
						}
					});

					// The channel username fills both the UID and the user name, and the sign
					// becomes the token.
					loginSuccessed(activity, back.username,back.username, back.sign);

				}



				@Override
				public void loginError(LoginErrorMsg error) {
					// The failure text is built from the channel code and message; for example,
					// code 5 with msg "timeout" gives "code->5 msg->timeout".
					loginFailed("code->" + error.code + " msg->" + error.msg);
				}
			});

		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGIN);
			loginFailed(e);
		}
	}

	@Override
	public void logout(Activity activity) {
		Log.d(tag, "logout");
		try {
			// Only local state and the QuickSDK notifier change here; the channel SDK is not asked
			// to log out.
			logoutSuccessed();
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGOUT);
			logoutFailed(e);
		}
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreate) {
		Log.d(tag, "setGameRoleInfo");

		CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);

		// Sends the role ID, role name, role level, server ID and server name to the channel; the
		// last argument is passed as null.
		ValnonorSDKManager.getInstance(activity, ActivityAdapter.onInstanceLinstener).setRoleDate(
				activity,
				gameRoleInfo.getGameRoleID(),
				gameRoleInfo.getGameRoleName(),
				gameRoleInfo.getGameRoleLevel(),
				gameRoleInfo.getServerID(),
				gameRoleInfo.getServerName(),
				null
		);


	}


	@Override
	public UserInfo getUserInfo(Activity activity) {
		// Null before the first successful login and after any logout.
		return userInfo;
	}


	/**
	 * 登录成功
	 */
	public void loginSuccessed(Activity activity, String uid, String userName, String token) {
		Log.d(tag, "login successed");
		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		// Success is not signalled here; Connect.login receives the login notifier, and this
		// method never calls onSuccess itself.
		Connect.getInstance().login(activity, userInfo, QuickSDK.getInstance().getLoginNotifier());
	}

	/**
	 * 登录失败，传入异常
	 */
	public void loginFailed(Throwable e) {
		Log.e(tag, "login failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onFailed(e.getMessage(), "");
		}
	}

	/**
	 * 登录失败，传入内容
	 */
	public void loginFailed(String content) {
		Log.e(tag, "login failed content：" + content);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onFailed(content == null ? "" : content, "");
		}
	}

	/**
	 * 登录取消
	 */
	public void loginCanceled() {
		Log.d(tag, "login canceled");
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}

	/**
	 * 切换账号成功
	 */
	public void switchAccountSuccessed(Activity activity, String uid, String userName, String token) {
		Log.d(tag, "switchAccount successed");
		userInfo = new UserInfo();
		userInfo.setUID(uid);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		// Works like loginSuccessed, but the result goes through the switch-account notifier.
		Connect.getInstance().login(activity, userInfo, QuickSDK.getInstance().getSwitchAccountNotifier());
	}

	/**
	 * 切换账号失败
	 */
	public void switchAccountFailed(String content) {
		Log.e(tag, "switchAccount failed content：" + content);
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onFailed(content == null ? "" : content, "");
		}
	}

	/**
	 * 切换账号取消
	 */
	public void switchAccountCanceled() {
		Log.d(tag, "switchAccount canceled");
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
		}
	}


	public void logoutSuccessed() {
		Log.d(tag, "logout successed");
		userInfo = null;
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}


	public void logoutFailed(Throwable e) {
		Log.e(tag, "logout failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed(e.getMessage(), "");
		}
	}


	public void logoutFailed(String content) {
		Log.e(tag, "logout failed content：" + content);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed(content == null ? "" : content, "");
		}
	}

	/**
	 * 获取单例
	 */
	public static UserAdapter getInstance() {
		return AdapterHolder.adapter;
	}

	private static class AdapterHolder {
		/**
		 * Created once, when getInstance first loads this holder class.
		 */
		private static UserAdapter adapter = new UserAdapter();
	}

}
