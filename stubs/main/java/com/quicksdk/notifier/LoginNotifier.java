// Stand-in for the QuickSDK host framework, which no registry serves.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

/** The game's login notifier, which gets the user on success. */
public interface LoginNotifier {
	void onSuccess(UserInfo userInfo);

	void onCancel();

	void onFailed(String message, String trace);
}
