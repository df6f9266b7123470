/*
 * Checks a GameRoleInfo by logging an error under the channel tag when it is null, or for each of
 * its five required fields that is null or empty. It never throws and never changes the info, so
 * the caller goes on whatever it finds.
 */
package com.quicksdk.apiadapter.mangtunew;

import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;

/**
 * 检查游戏传入的角色信息，缺少的必填项写入日志
 */
public class CheckGameRoleInfo {

	public static void setGameRoleInfo(GameRoleInfo gameRoleInfo) {
		if (gameRoleInfo == null) {
			Log.e(ActivityAdapter.TAG, "GameRoleInfo is null");
			return;
		}
		check("serverID", gameRoleInfo.getServerID());
		check("serverName", gameRoleInfo.getServerName());
		check("gameRoleID", gameRoleInfo.getGameRoleID());
		check("gameRoleName", gameRoleInfo.getGameRoleName());
		check("gameRoleLevel", gameRoleInfo.getGameRoleLevel());
	}

	private static void check(String name, String value) {
		if (TextUtils.isEmpty(value)) {
			Log.e(ActivityAdapter.TAG, "GameRoleInfo." + name + " is empty");
		}
	}

}
