// Stand-in for the QuickSDK host framework, which no registry serves.
package com.quicksdk.ex;

import android.util.Log;

/** Collects the adapter's errors; here it logs them. */
public class ExCollector {
	public static void reportError(Throwable e, ExNode node) {
		Log.e("QuickSDK", "error in " + node, e);
	}
}
