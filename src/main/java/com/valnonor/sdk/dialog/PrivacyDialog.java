/*
 * Privacy consent dialog in which the jump TextView works as a two-state switch: its label decides
 * what both buttons do. When the label is 隐私协议, a click fills detailText with a notice whose link
 * span opens the user agreement in FloatWebActivity, and then relabels jump to 不同意. From then on,
 * jump exits the process, and close stores isprivacy as false in user_setting, calls
 * ValnonorSDKManager.onRequestPermissionsResult and dismisses the dialog. onCreate ends by
 * clicking jump once.
 */
package com.valnonor.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

public class PrivacyDialog extends AlertDialog {

    private Activity activity;
    private TextView jumpText;
    private TextView detailText;
    private OnInstanceLinstener listener;
    public PrivacyDialog(Activity context,OnInstanceLinstener listener) {
        super(context,MResource.getIdByName(context,"style","MyDialogPriva"));
        this.activity=context;
        this.listener=listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(),"layout","privacy_dialog"));
        findViewById(MResource.getIdByName(getContext(),"id","close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the label is still 隐私协议 the notice has not been shown yet, so close only
                // asks the user to read it.
                if(jumpText.getText().equals("隐私协议")){
                    Toast.makeText(getContext(),"请先阅读用户隐私协议。",Toast.LENGTH_SHORT).show();
                }else{
                    SharedPreferences sp = getContext().getSharedPreferences(
                            "user_setting", Context.MODE_PRIVATE); //私有数据
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isprivacy",false);
                    // commit() writes synchronously, so the value is saved before the SDK callback
                    // and dismiss run.
                    editor.commit();
                    ValnonorSDKManager.onRequestPermissionsResult(1,null,null);
                    dismiss();
                }
            }
        });
        detailText = (TextView) findViewById(MResource.getIdByName(getContext(),"id","detailes"));
        jumpText = (TextView) findViewById(MResource.getIdByName(getContext(),"id","jump"));
        jumpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jumpText.getText().equals("隐私协议")){
                    //处理事件

                    SpannableStringBuilder builder =
                            new SpannableStringBuilder("在您开始游戏前仔细阅读并充分理解《用户隐私协议》。若您已阅读、理解并同意上述条款内容，" +
                                    "可点击已阅读并同意进入游戏，若您不同意上述条款内容，将无法进入游戏，可点击不同意并退出游戏。" +
                                    "同时，本应用需获取以下权限才能正常使用");
                    //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                    builder.setSpan(
                            new ForegroundColorSpan(Color.BLUE), 16, 24,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Both spans cover offsets 16 to 24: sixteen characters come before 《用户隐私协议》,
                    // and that title with its brackets is eight characters long.
                    builder.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(getContext(), FloatWebActivity.class);
                            intent.putExtra("title", "用户隐私协议");//跳转到隐私协议
                            intent.putExtra("url", UConstants.URL_USER_AGREMENT);
                            // NEW_TASK lets startActivity work whatever Context the dialog wraps.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                    },16,24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Without LinkMovementMethod the ClickableSpan would not respond to taps.
                    detailText.setMovementMethod(LinkMovementMethod.getInstance());
                    detailText.setText(builder);
                    detailText.setTextSize(12);
                    // The relabel flips the state: later clicks on jump exit, and close now takes
                    // its saving branch.
                    jumpText.setText("不同意");


                }else if(jumpText.getText().equals("不同意")){
                    // Ends the whole process with status 0 without dismissing the dialog.
                    System.exit(0);
                }
            }
        });
        // Runs the notice branch at once when the layout starts the label at 隐私协议, so the dialog
        // opens already showing the notice.
        jumpText.performClick();
    }


}
