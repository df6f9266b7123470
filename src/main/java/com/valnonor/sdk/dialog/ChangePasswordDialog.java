/*
 * Resets a password by phone. The user first requests an SMS code, then submits the code, phone
 * number and new password. requestCode() and submit() each run an ApiClient call in an AsyncTask
 * and handle the ABCResult back on the UI thread, treating a getA() of "1" as success. A
 * successful code request starts a VerifyCodeTimer on the code button, and a successful change
 * dismisses the dialog. Views and listeners are bound in onCreate, after the layout, looked up by
 * name through MResource, is set.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.VerifyCodeTimer;

/**
 * 忘记密码
 *
 */
public class ChangePasswordDialog extends AlertDialog {
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private Button getCodeButton;
    private boolean passwordVisible = false;
    private ImageView eyeIcon;

    private TextView confirmText;

    public ChangePasswordDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
    }

    private void requestCode() {

        new AsyncTask<Void, Void, ABCResult>() {

            @Override
            protected ABCResult doInBackground(Void... params) {
                // Runs off the UI thread; the phone text is read at this moment, not when the
                // button was clicked.
                return ApiClient.getInstance(getContext()).requestSmsCode("5",
                        phoneInput.getText().toString());
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                // A null result ends without any toast.
                if (result == null) {
                    return;
                }
                Toast t;
                // getA() is compared as a string; any value other than "1" shows the text from
                // getB() instead.
                if (result.getA().equals("1")) {
                    // The timer is built with the code button, 60000 and 1000, and it is started
                    // only after a successful request.
                    new VerifyCodeTimer( getContext(),
                            getCodeButton, 60000, 1000).start();
                    t = Toast.makeText(getContext(), "获取成功请查收短信", Toast.LENGTH_SHORT);

                } else {
                    t = Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT);
                }
                t.show();

            }

        }.execute();

    }

    private void bindViews() {
        findViewById(MResource.getIdByName(getContext(), "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        passwordInput = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "et_password"));
        eyeIcon = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "iv_pwdishow"));

        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the state, the icon and the input type together. Example: on
                // the first click passwordVisible is false, so the eye_open icon is shown and the
                // visible-password type is applied.
                if (passwordVisible) {
                    passwordVisible = false;
                    eyeIcon.setImageResource(MResource.getIdByName(getContext(), "drawable", "valnonor_eye_close"));
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    eyeIcon.setImageResource(MResource.getIdByName(getContext(), "drawable", "valnonor_eye_open"));
                    passwordVisible = true;
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Puts the cursor back at the end of the text after the input type has changed.
                Editable ea = passwordInput.getText();
                Selection.setSelection(ea, ea.length());
            }
        });
        phoneInput = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "et_phone"));
        codeInput = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "et_yzm"));
        getCodeButton = (Button) findViewById(MResource.getIdByName(getContext(), "id", "btn_get_identifycode"));
        confirmText = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "btn_in"));
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty phone field is rejected here; the number's format is not checked.
                if (phoneInput.getText().toString().equals("")) {
                    Toast.makeText(getContext(),
                            "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                requestCode();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked in the order code, new password, phone; the first empty
                // one shows its toast and stops the submit.
                if (codeInput.getText().toString().equals("")) {
                    Toast.makeText(getContext(),
                            "请输入手机的验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (passwordInput.getText().toString()
                        .equals("")) {
                    Toast.makeText(getContext(),
                            "请输入新的手机密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (phoneInput.getText().toString().equals("")) {
                    Toast.makeText(getContext(),
                            "请填写手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                submit();
            }
        });

    }

    private void submit() {

        new AsyncTask<Void, Void, ABCResult>() {

            @Override
            protected ABCResult doInBackground(Void... params) {
                // The argument order is code, phone, new password.
                return ApiClient.getInstance(getContext()).changePassword(codeInput.getText().toString(),
                        phoneInput.getText().toString(),
                        passwordInput.getText().toString());
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                if (result == null) {
                    return;
                }
                // getB() is shown for every non-null result, success included, so a success shows
                // two toasts in a row.
                Toast.makeText(getContext(), result.getB(),
                        Toast.LENGTH_SHORT).show();

                //两种情况，请求成功，result.getA()等于"1" 请求失败，result.getA()不等于1
                if (result.getA().equals("1")) {
                    Toast.makeText(getContext(),
                            "修改成功", Toast.LENGTH_SHORT).show();
                    // Only a success closes the dialog; on failure the inputs stay filled for
                    // another try.
                    dismiss();
                }
            }

        }.execute();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "change_password_dialog"));
        // lp is read and written back unchanged; the only layout change is 30 pixels of padding on
        // each side of the decor view.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().getDecorView().setPadding(30, 0, 30, 0);

        getWindow().setAttributes(lp);
        // Must follow setContentView, because findViewById needs the inflated layout.
        bindViews();
    }
}
