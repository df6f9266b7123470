/*
 * Keeps at most one floating ball in static fields and swaps it with HomePanel: clicking the ball
 * removes it and opens the panel, and the panel's callback puts the ball back only while
 * ValnonorSDKAppService.floatEnabled is true. logout hides the panel and removes the ball. The
 * context given to show is captured and reused for each re-show.
 */
package com.valnonor.sdk.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.window.HomePanel;

/**
 * 游戏上的悬浮球，点击打开悬浮窗主界面
 */
public class FloatWindowManager {
	/** 注销（切换账号）回调，登录后由 showFloatView 设置 */
	public static OnLogoutListener logoutCallback;
	private static WindowManager windowManager;
	private static View floatBall;

	/**
	 * 显示悬浮球（已有的先去掉）
	 */
	public static void show(final Context context) {
		// Removing any existing ball first keeps a repeated show from adding a second view.
		close();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		floatBall = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "float_ball"), null);
		floatBall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				HomePanel.create(context, new HamePageMessage() {
					@Override
					public void sendMessage(boolean clickOk) {
						// 悬浮窗关闭后，悬浮球没被关掉就回来
						if (ValnonorSDKAppService.floatEnabled) {
							show(context);
						}
					}
				});
			}
		});
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so keys and the soft keyboard stay with the game window beneath.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowManager.addView(floatBall, layoutParams);
	}

	/**
	 * 去掉悬浮球
	 */
	public static void close() {
		// The null check makes repeated close calls harmless; the view is removed from the
		// WindowManager saved by the show that added it.
		if (floatBall != null) {
			windowManager.removeView(floatBall);
			floatBall = null;
		}
	}

	/**
	 * 注销：去掉悬浮窗和悬浮球
	 */
	public static void logout() {
		if (HomePanel.instance != null) {
			HomePanel.instance.hide();
		}
		close();
	}
}
