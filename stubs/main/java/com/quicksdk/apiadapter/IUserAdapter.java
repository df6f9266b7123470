// Stand-in for the QuickSDK host framework, which no registry serves.
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

/** What a channel's user adapter implements. */
public interface IUserAdapter {
	void login(Activity activity);

	void logout(Activity activity);

	void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreate);

	UserInfo getUserInfo(Activity activity);
}
