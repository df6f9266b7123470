/*
 * The caller must call start; the button is disabled from the first tick, which CountDownTimer
 * fires right after start.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复
 */
public class VerifyCodeTimer extends CountDownTimer {
	private Button button;

	public VerifyCodeTimer(Context context, Button button, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division rounds down, e.g. 59,600 ms left shows 59秒后重发.
		button.setText(millisUntilFinished / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		button.setEnabled(true);
		button.setText("获取验证码");
	}
}
