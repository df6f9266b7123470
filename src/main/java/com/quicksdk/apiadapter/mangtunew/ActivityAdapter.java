/*
 * Holds the one listener the channel SDK calls on init and exit and passes each event on to
 * SdkAdapter; init success only sets SdkAdapter.isInitSucc, while init error and exit success call
 * SdkAdapter methods directly.
 */
package com.quicksdk.apiadapter.mangtunew;

import com.valnonor.sdk.domain.OnInstanceLinstener;

/**
 * 渠道SDK的回调，转给QuickSDK
 */
public class ActivityAdapter {

	public static final String TAG = "channel.mangtunew";

	/** 渠道SDK初始化、退出的回调 */
	public static OnInstanceLinstener onInstanceLinstener = new OnInstanceLinstener() {

		@Override
		public void initSuccess() {
			// SdkAdapter的轮询线程看到后通知初始化成功
			SdkAdapter.isInitSucc = true;
		}

		@Override
		public void initError(String msg) {
			SdkAdapter.getInstance().initFailed(msg);
		}

		@Override
		public void exitSuccess() {
			SdkAdapter.getInstance().exitSuccessed();
		}
	};

}
