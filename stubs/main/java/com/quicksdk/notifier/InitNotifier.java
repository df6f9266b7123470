// Stand-in for the QuickSDK host framework, which no registry serves.
package com.quicksdk.notifier;

/** The game's init notifier. */
public interface InitNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
