// Stand-in for the QuickSDK host framework, which no registry serves.
package com.quicksdk.apiadapter;

import android.app.Activity;

/** What a channel's SDK adapter implements. */
public interface ISdkAdapter {
	void init(Activity activity);

	void exit(Activity activity);

	boolean isShowExitDialog();

	void checkUpdate(Activity activity);

	String getSdkSubVersion();

	String getChannelSdkVersion();
}
