// Stand-in for the QuickSDK host framework, which no registry serves.
package com.quicksdk.ex;

/** The step of the adapter where an error happened. */
public enum ExNode {
	INIT, EXIT, LOGIN, LOGOUT
}
