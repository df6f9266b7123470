// Stand-in for the QuickSDK host framework, which no registry serves.
package com.quicksdk.notifier;

/** The game's logout notifier. */
public interface LogoutNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
