/*
 * Lets the logged-in user request deletion of their account by re-entering their password and
 * accepting a disclaimer. onCreate wires the views, and the submit button checks the agreement
 * flag and a non-empty password before calling submitCancellation. That method sends the password
 * through ApiClient off the main thread and reports the JSON reply in a toast. On success the
 * activity returns result code 200 to its caller and closes.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销账号
 */
public class CancellationActivity extends BaseActivity {


    private TextView usernameView;
    private EditText passwordInput;//准备密码输入框

    /**
     * Starts true, so a user who never taps the agreement image can still submit; each tap on
     * iv_agree flips it.
     */
    private boolean agreed = true;
    private ImageView agreeImage;


    /**
     * 注销
     *
     * @param password
     */
    private void submitCancellation(final String password) {
        // The request runs in doInBackground on a worker thread, and onPostExecute handles the
        // reply on the UI thread, where toasts and finish() can be called.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return ApiClient.getInstance(CancellationActivity.this).cancelAccount(password);
            }

            @Override
            public void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null response or a body that is not valid JSON, or lacks "code" or "msg", is
                // told to the user as a network error.
                if (result != null) {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        // Only code 1 counts as success; any other value shows the server's msg
                        // text and leaves the screen open for another try.
                        if (json.getInt("code") == 1) {
                            // The caller receives 200 in onActivityResult as the sign that the
                            // request was accepted; it is set before finish() so that it is
                            // delivered.
                            setResult(200);
                            finish();
                            Toast.makeText(CancellationActivity.this, "已提交请等待审核", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CancellationActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(CancellationActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CancellationActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_cancellation"));
        findViewById(MResource.getIdByName(this, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreed) {
                    Toast.makeText(CancellationActivity.this, "请先同意免责声明", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only an exactly empty string is rejected; a password made of spaces is sent as
                // typed.
                if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(CancellationActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitCancellation(passwordInput.getText().toString());
            }
        });
        // These lookups come after the submit listener is attached, which works because a click
        // can only arrive after onCreate returns, when passwordInput is already set.
        usernameView = (TextView) findViewById(MResource.getIdByName(this, "id", "username"));
        // Reads the logged-in user's name from ValnonorSDKAppService.userInfo, set at login.
        usernameView.setText("输入" + ValnonorSDKAppService.userInfo.username + "的账号密码。");
        passwordInput = (EditText) findViewById(MResource.getIdByName(this, "id", "psw"));

        findViewById(MResource.getIdByName(this, "id", "web_jump")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CancellationActivity.this, FloatWebActivity.class);
                intent.putExtra("title", "免责声明");
                intent.putExtra("url", UConstants.URL_USER_CANCELLATION);
                startActivity(intent);
            }
        });
        findViewById(MResource.getIdByName(this, "id", "back_image")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No setResult call is made here, so the caller gets Android's default
                // RESULT_CANCELED.
                finish();
            }
        });

        agreeImage = (ImageView) findViewById(MResource.getIdByName(this, "id", "iv_agree"));
        agreeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The square drawable is shown when not agreed and the crossout drawable when
                // agreed, keeping the image in step with the flag.
                if (agreed) {
                    agreed = false;
                    agreeImage.setImageResource(MResource.getIdByName(CancellationActivity.this, "drawable", "valnonor_corner_square"));
                } else {
                    agreed = true;
                    agreeImage.setImageResource(MResource.getIdByName(CancellationActivity.this, "drawable", "valnonor_crossout"));
                }
            }
        });
    }
}
