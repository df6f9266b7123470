/*
 * Plays the game side of the QuickSDK flow: onCreate registers every notifier on the QuickSDK
 * instance and only then calls SdkAdapter.init. The notifiers chain the session: init success
 * starts login, login success reports a fixed sample role, and exit success finishes the activity.
 * Apart from those three, each notifier method only prints its event with a game prefix.
 */
package com.valnonor.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.mangtunew.SdkAdapter;
import com.quicksdk.apiadapter.mangtunew.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

/**
 * The game's part, as the QuickSDK host plays it: sets the notifiers (each prints what it gets),
 * inits the channel SDK, logs in once init succeeds, reports a sample role once login succeeds,
 * and asks the channel to exit on back.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("Example game");
		setContentView(view);

		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			public void onSuccess() {
				print("init success");
				// Login is started only from init success, so it never runs when init fails.
				UserAdapter.getInstance().login(GameActivity.this);
			}

			public void onFailed(String message, String trace) {
				print("init failed: " + message);
			}
		}).setLoginNotifier(new LoginNotifier() {
			public void onSuccess(UserInfo userInfo) {
				print("login success: uid=" + userInfo.getUID() + " name=" + userInfo.getUserName()
						+ " token=" + userInfo.getToken());
				// Every field that CheckGameRoleInfo checks is given a non-empty value here.
				GameRoleInfo role = new GameRoleInfo();
				role.setServerID("1");
				role.setServerName("S1 Example");
				role.setGameRoleID("10001");
				role.setGameRoleName("Hero");
				role.setGameRoleLevel("12");
				UserAdapter.getInstance().setGameRoleInfo(GameActivity.this, role, false);
				print("role set: Hero, level 12, S1 Example");
			}

			public void onCancel() {
				print("login cancelled");
			}

			public void onFailed(String message, String trace) {
				print("login failed: " + message);
			}
		}).setLogoutNotifier(new LogoutNotifier() {
			public void onSuccess() {
				print("logout success");
			}

			public void onFailed(String message, String trace) {
				print("logout failed: " + message);
			}
		}).setSwitchAccountNotifier(new SwitchAccountNotifier() {
			public void onSuccess(UserInfo userInfo) {
				print("switch account success: " + userInfo.getUserName());
			}

			public void onCancel() {
				print("switch account cancelled");
			}

			public void onFailed(String message, String trace) {
				print("switch account failed: " + message);
			}
		}).setExitNotifier(new ExitNotifier() {
			public void onSuccess() {
				print("exit success");
				// The activity finishes only when the exit notifier reports success, never from
				// onBackPressed directly.
				finish();
			}

			public void onFailed(String message, String trace) {
				print("exit failed: " + message);
			}
		});

		// Called last, after every notifier is registered.
		SdkAdapter.getInstance().init(this);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back hands control to the channel's exit flow
		// instead of closing the activity.
		SdkAdapter.getInstance().exit(this);
	}

	private static void print(String event) {
		System.out.println("[game] " + event);
	}
}
