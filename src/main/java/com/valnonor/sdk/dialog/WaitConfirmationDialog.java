/*
 * Shows a dialog with a frame-animated rocket while a payment is awaited, and switches it to a
 * reward message once ValnonorSDKAppService.payStatus reads 1. onCreate builds the views and
 * stores a polling Runnable. The show listener starts the animation and runs that Runnable on a
 * new thread, which calls onServiceReady every 3 seconds. onServiceReady hands the view changes to
 * the shared main-thread handler, which also clears the volatile polling flag. Dismissing the
 * dialog clears that flag too and resets the service's waitDialogShowing flag.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.MResource;

/**
 * Dialog shown while a payment is awaited. Once shown, a background thread checks
 * ValnonorSDKAppService.payStatus every 3 seconds until it reads 1 or the dialog is dismissed.
 */
public class WaitConfirmationDialog extends AlertDialog implements View.OnClickListener{
    private ImageView rocketImage;
    private TextView rewardText;
    private TextView cancelText;
    private AnimationDrawable rocketAnimation;
    // 轮询控制标记
    private volatile boolean polling = true;
    public static String tagText,tagValue;
    private TextView bonusText;
    public static double amount = 0.00;
    private Runnable pollTask;
    // 主线程Handler（用于UI更新）
    private static Handler mainHandler = new Handler();
    public WaitConfirmationDialog(Context context){
        // The dialog theme is looked up at run time by its resource type and name.
        super(context,MResource.getIdByName(context,"style","MyDialogPriva"));
    }
    /**
     * 由轮询线程调用：支付状态为1时停止火箭动画并显示到账文本
     */
    public void onServiceReady() {
        // 只有在payStatus==1时执行火箭停止逻辑
        if (ValnonorSDKAppService.payStatus == 1) {
            // This method is called from the polling thread, so each view change is posted to the
            // main thread, the only thread allowed to touch views.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 停止火箭动画并隐藏图片
                    rocketAnimation.stop();
                    rocketImage.setVisibility(View.INVISIBLE);
                    // 显示到账文本
                    rewardText.setVisibility(View.VISIBLE);
                    // 停止线程轮询
                    polling = false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cancelText.getId()){
            this.dismiss();
        }
        if (v.getId() == bonusText.getId()){
            // Taps on rewardText also reach this method but match neither branch, so nothing
            // happens for them.
            Toast.makeText(getContext(),"请联系客服",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(),"layout","activity_wait_confirmation"));
        rocketImage = findViewById(MResource.getIdByName(getContext(), "id", "wait_rocketImage"));
        rocketImage.setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "rocket_thrust"));
        // setBackgroundResource must come first so getBackground returns the rocket_thrust
        // drawable; the cast holds only while that drawable is an animation list.
        rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
        rewardText = findViewById(MResource.getIdByName(getContext(), "id", "wait_daozhang_text"));
        bonusText = findViewById(MResource.getIdByName(getContext(), "id", "wait_fanli_text"));
        cancelText = findViewById(MResource.getIdByName(getContext(), "id", "wait_cancle_text"));
        rewardText.setOnClickListener(this);
        bonusText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        // 延迟2000毫秒（2秒）后显示 cancelText
        cancelText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 显示 cancelText
                cancelText.setVisibility(View.VISIBLE);
            }
        }, 2000); // 延迟2000毫秒（2秒）
        // 轮询任务
        pollTask = new Runnable() {
            @Override
            public void run() {
                // 首次启动轮询（延迟500毫秒开始，给动画预留缓冲）
                try {
                    // An interrupt here only cuts the initial delay short; polling still starts.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // polling is written from the looper thread and read from this thread; it is
                // volatile, so this thread sees the change at its next check.
                while (polling) {
                    try {
                        onServiceReady(); // 核心检测逻辑（仅payStatus=1时才执行UI更新）
                        // polling is cleared inside the posted Runnable, so the loop can finish
                        // one more 3-second sleep before it sees false and the thread ends.
                        Thread.sleep(3000); // 每3秒检测一次
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // 点击火箭图片重新播放动画
        rocketImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rocketAnimation.start();
            }
        });

        // 窗口关闭时停止轮询
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                polling = false; // 关闭即停止轮询
                // Clears the service-wide flag so code that reads waitDialogShowing sees the
                // dialog as gone.
                ValnonorSDKAppService.waitDialogShowing = false;
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                rocketAnimation.start();
                // 创建并启动轮询线程
                Thread pollThread = new Thread(pollTask);
                pollThread.start();
            }
        });
    }
}
