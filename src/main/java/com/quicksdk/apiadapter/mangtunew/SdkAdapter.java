/*
 * Bridges the QuickSDK init and exit calls to the ValnonorSDKManager channel SDK and reports the
 * results through QuickSDK's init and exit notifiers. init gets the manager, then starts a
 * background thread that checks the shared volatile isInitSucc flag every 100 ms. Once the flag is
 * true, the thread posts a message to a Handler created on the calling thread, which runs
 * initSuccessed there. Any exception thrown during startup goes to ExCollector and becomes
 * initFailed.
 */
package com.quicksdk.apiadapter.mangtunew;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.valnonor.sdk.ValnonorSDKManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * sdk接口适配
 * SDK接口实现类
 */
public class SdkAdapter implements ISdkAdapter {

	private static String tag = ActivityAdapter.TAG;
	/** 初始化是否成功，默认值为false */
	public static volatile boolean isInitSucc = false;
	/**是否有退出框*/
	private boolean channelHasExitDialog=true;

	@Override
	public void init(final Activity activity) {
		Log.d(tag, "init");
		try {

			// Creating the manager starts the channel SDK; ActivityAdapter.onInstanceLinstener sets
			// isInitSucc true once init succeeds.
			ValnonorSDKManager.getInstance(activity, ActivityAdapter.onInstanceLinstener);

			// The no-argument Handler binds to the Looper of the thread that calls init, so
			// initSuccessed runs on that thread and not on the polling thread. Any message
			// triggers it, because the what value is never read.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					initSuccessed();
				}
			};
			// 轮询等待初始化完成后通知主线程
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// isInitSucc is volatile, so this thread sees a write made on another thread;
					// an interrupt is only printed, and the loop keeps waiting.
					while (!isInitSucc) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					handler.sendEmptyMessage(123);
				}
			});
			thread.start();

		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.INIT);
			initFailed(e);
		}
	}

	@Override
	public void exit(final Activity activity) {
		Log.d(tag, "exit");
		try {
			ValnonorSDKManager.getInstance(activity, ActivityAdapter.onInstanceLinstener).showdialog();
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.EXIT);
			exitFailed(e);
		}
	}

	@Override
	public boolean isShowExitDialog() {
		// Always true here. exit only opens the channel's dialog and does not call exitSuccessed
		// itself.
		return channelHasExitDialog;
	}

	@Override
	public void checkUpdate(Activity activity) {

	}

	@Override
	public String getSdkSubVersion() {
		return "3";
	}

	@Override
	public String getChannelSdkVersion() {
		return "3.1";
	}

	/**
	 * 初始化成功
	 */
	public void initSuccessed() {
		Log.d(tag, "init successed");
		if (QuickSDK.getInstance().getInitNotifier() != null) {
			QuickSDK.getInstance().getInitNotifier().onSuccess();
		}
	}

	/**
	 * 初始化失败，传入异常
	 */
	public void initFailed(Throwable e) {
		Log.e(tag, "init failed");
		printThrowableInfo(e);
		if (QuickSDK.getInstance().getInitNotifier() != null) {
			// getMessage may return null, which is passed on unchanged; the String overload
			// instead turns null into an empty string.
			QuickSDK.getInstance().getInitNotifier().onFailed(e.getMessage(), "");
		}
	}

	/**
	 * 初始化失败，传入内容
	 */
	public void initFailed(String content) {
		Log.e(tag, "init failed:" + content);
		if (QuickSDK.getInstance().getInitNotifier() != null) {
			QuickSDK.getInstance().getInitNotifier().onFailed(content == null ? "" : content, "");
		}
	}

	/**
	 * 退出成功
	 */
	public void exitSuccessed() {
		Log.d(tag, "exit successed");
		if (QuickSDK.getInstance().getExitNotifier() != null) {
			QuickSDK.getInstance().getExitNotifier().onSuccess();
		}
	}

	/**
	 * 退出失败，传入异常
	 */
	public void exitFailed(Throwable e) {
		Log.e(tag, "exit failed");
		printThrowableInfo(e);
		if (QuickSDK.getInstance().getExitNotifier() != null) {
			QuickSDK.getInstance().getExitNotifier().onFailed(e.getMessage(), "");
		}
	}

	/**
	 * 退出失败，传入内容
	 */
	public void exitFailed(String content) {
		Log.e(tag, "exit failed :" + content);
		if (QuickSDK.getInstance().getExitNotifier() != null) {
			QuickSDK.getInstance().getExitNotifier().onFailed(content == null ? "" : content, "");
		}
	}

	public static void printThrowableInfo(Throwable e) {
		Log.e(tag, "====printThrowableInfo begin====");
		// Renders the whole stack trace, causes included, into one string, so it is logged as a
		// single entry between the begin and end markers.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		Log.e(tag, sw.toString());
		Log.e(tag, "====printThrowableInfo end====");
	}

	/**
	 * 获取单例
	 */
	public static SdkAdapter getInstance() {
		return AdapterHolder.adapter;
	}

	/**
	 * The JVM creates the adapter once, when getInstance first touches this holder class, under
	 * class-initialization locking.
	 */
	private static class AdapterHolder {
		private static SdkAdapter adapter = new SdkAdapter();
	}

}
