/*
 * Entry point to the SDK, kept as a lazily created singleton whose first call reads configuration
 * and starts init. The constructor reads manifest meta-data and saved settings, then either shows
 * PrivacyDialog or goes straight to onRequestPermissionsResult, which fetches init data off the
 * main thread and reports to the listener. The activity and listener are static, so later dialogs
 * use what the first call, or the latest showLogin, passed in. Login, the float window, role info
 * and the exit dialog are separate calls made after init.
 */
package com.valnonor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.valnonor.sdk.db.UserLoginDatabase;
import com.valnonor.sdk.dialog.ExitDialog;
import com.valnonor.sdk.dialog.LoginDialog;
import com.valnonor.sdk.dialog.PrivacyDialog;
import com.valnonor.sdk.domain.InitResult;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.RoleInfo;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.UConstants;

/**
 * SDK入口：初始化、登录、悬浮球、角色信息、退出
 */
public class ValnonorSDKManager {
	private static ValnonorSDKManager instance;
	/**
	 * Replaced by every showLogin call; showFloatView and showdialog use whichever activity was
	 * stored last.
	 */
	private static Activity activity;
	private static OnInstanceLinstener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	private ValnonorSDKManager(Activity activity, OnInstanceLinstener listener) {
		ValnonorSDKManager.activity = activity;
		ValnonorSDKManager.listener = listener;
		// 配置读自宿主应用 manifest 的 meta-data
		try {
			// If the package lookup throws NameNotFoundException, none of the three config values
			// is read and gameId stays null.
			Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			UConstants.init(meta.getString("VALNONOR_SERVER"));
			// Uses get with String.valueOf because a numeric meta-data value comes back as an
			// Integer rather than a String; a missing key yields the text "null".
			ValnonorSDKAppService.gameId = String.valueOf(meta.get("VALNONOR_GAMEID"));
			ValnonorSDKAppService.sp = meta.getString("VALNONOR_SP");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences sp = activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
		ValnonorSDKAppService.isQuickLogin = sp.getBoolean("isquicklogin", false);
		// A missing isprivacy setting counts as true, so with no saved setting the privacy dialog
		// is shown.
		if (sp.getBoolean("isprivacy", true)) {
			// 同意隐私协议后由 PrivacyDialog 调 onRequestPermissionsResult
			PrivacyDialog privacyDialog = new PrivacyDialog(activity, listener);
			// Not cancelable, so back and outside taps do not close it.
			privacyDialog.setCancelable(false);
			privacyDialog.show();
		} else {
			// onRequestPermissionsResult ignores all three arguments, so these values have no
			// effect.
			onRequestPermissionsResult(1, null, null);
		}
	}

	/**
	 * Only the first call constructs; later calls return the same instance and ignore their
	 * activity and listener, so the constructor's config reading and privacy check run once.
	 */
	public static ValnonorSDKManager getInstance(Activity activity, OnInstanceLinstener listener) {
		if (instance == null) {
			instance = new ValnonorSDKManager(activity, listener);
		}
		return instance;
	}

	/**
	 * 同意隐私协议后完成初始化：向服务器取配置
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// doInBackground makes the server call on a worker thread; onPostExecute runs on the main
		// thread, so the listener is called there.
		new AsyncTask<Void, Void, InitResult>() {
			@Override
			protected InitResult doInBackground(Void... voids) {
				return ApiClient.getInstance(activity).initSdk();
			}

			@Override
			protected void onPostExecute(InitResult result) {
				super.onPostExecute(result);
				// A null result is reported as a connection failure with a fixed message; a
				// non-null result whose getA() is not "1" passes getB() to initError instead.
				if (result == null) {
					listener.initError("初始化失败，无法连接服务器");
				} else if (result.getA().equals("1")) {
					ValnonorSDKAppService.imageUrl1 = result.getC().getImage1();
					ValnonorSDKAppService.imageUrl2 = result.getC().getImage2();
					ValnonorSDKAppService.imageUrl3 = result.getC().getImage3();
					ValnonorSDKAppService.imageUrl4 = result.getC().getImage4();
					ValnonorSDKAppService.imageUrl5 = result.getC().getImage5();
					ValnonorSDKAppService.couponSwitch = result.getC().getCoupon_switch();
					// Only the value 1 turns the float setting on; any other number leaves it off.
					ValnonorSDKAppService.showFloatSetting = result.getC().getFloat_setting() == 1;
					listener.initSuccess();
				} else {
					listener.initError(result.getB());
				}
			}
		}.execute();
	}

	/**
	 * 登录：开了快速登录且有保存的账号时直接登录，否则显示登录框
	 */
	public void showLogin(final Activity activity, final OnLoginListener loginListener) {
		// Stored statically, so showFloatView and showdialog later use this activity.
		ValnonorSDKManager.activity = activity;
		// 切换账号时 HomePanel 先回调注销（这里被调用）再设置 isSwitchAccount，所以下一轮再判断
		handler.post(new Runnable() {
			@Override
			public void run() {
				ValnonorUserInfo lastUser = UserLoginDatabase.getInstance(activity).getLastUser();
				// Quick login needs all three: the saved setting on, no account switch in
				// progress, and a saved username. It passes a null dialog, so a failed attempt
				// opens a LoginDialog from inside login.
				if (ValnonorSDKAppService.isQuickLogin && !ValnonorSDKAppService.isSwitchAccount && lastUser.username != null) {
					LoginDialog.login(activity, lastUser.username, lastUser.password, loginListener, null);
				} else {
					LoginDialog loginDialog = new LoginDialog(activity, loginListener);
					loginDialog.setCancelable(false);
					loginDialog.show();
				}
			}
		});
	}

	/**
	 * 登录后显示悬浮球，注销（切换账号）时回调 listener
	 */
	public void showFloatView(OnLogoutListener logoutListener) {
		// The listener is kept in FloatWindowManager's static field, replacing any earlier one,
		// and the float window is shown on the activity stored last in this class.
		FloatWindowManager.logoutCallback = logoutListener;
		FloatWindowManager.show(activity);
	}

	/**
	 * 保存游戏的角色信息，悬浮窗中显示
	 */
	public void setRoleDate(Activity activity, String roleId, String roleName, String level, String serverId,
			String serverName, String extra) {
		// Each call replaces the stored role with a new RoleInfo built from the role and server
		// values.
		ValnonorSDKAppService.roleInfo = new RoleInfo(roleId, roleName, level, serverId, serverName);
	}

	/**
	 * 退出确认框
	 */
	public void showdialog() {
		// The dialog gets the init listener, so confirming exit calls that listener's exitSuccess.
		ExitDialog exitDialog = new ExitDialog(activity, listener);
		exitDialog.show();
	}
}
