// Stand-in for the QuickSDK host framework, which no registry serves.
package com.quicksdk.notifier;

/** The game's exit notifier. */
public interface ExitNotifier {
	void onSuccess();

	void onFailed(String message, String trace);
}
