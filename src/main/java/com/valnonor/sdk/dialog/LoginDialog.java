/*
 * Collects an account and password and signs in against the server, both from the dialog and
 * through the static login that quick login uses. onCreate fills the fields from the last saved
 * user, toggles a list of saved users, and checks that both fields are non-empty before calling
 * login. login runs the request off the main thread and then, on the main thread, either reports
 * the error and keeps or opens a dialog to retry, or records the user in ValnonorSDKAppService,
 * saves it to UserLoginDatabase, closes the dialog and reports success.
 */
package com.valnonor.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.db.UserLoginDatabase;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

/**
 * 登录框：账号、密码，可从保存的账号中选择或删除
 */
public class LoginDialog extends AlertDialog {

    private Activity activity;
    private OnLoginListener listener;
    private EditText accountInput;
    private EditText passwordInput;
    /**
     * Holds one inflated row per saved user and is rebuilt by showUsers each time it is opened.
     */
    private LinearLayout userList;

    public LoginDialog(Activity context, OnLoginListener listener) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.activity = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(), "layout", "login_dialog"));
        accountInput = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "login_account"));
        passwordInput = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "login_password"));
        userList = (LinearLayout) findViewById(MResource.getIdByName(getContext(), "id", "login_user_list"));
        // The last user fills both fields so a returning player can submit at once; with no saved
        // username the fields keep the layout's contents.
        ValnonorUserInfo lastUser = UserLoginDatabase.getInstance(activity).getLastUser();
        if (lastUser.username != null) {
            accountInput.setText(lastUser.username);
            passwordInput.setText(lastUser.password);
        }
        findViewById(MResource.getIdByName(getContext(), "id", "login_more")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the list; opening rebuilds it first, so deletions and new
                // logins since the last open show up.
                if (userList.getVisibility() == View.VISIBLE) {
                    userList.setVisibility(View.GONE);
                } else {
                    showUsers();
                    userList.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(MResource.getIdByName(getContext(), "id", "login_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = accountInput.getText().toString();
                String password = passwordInput.getText().toString();
                // Both fields must be non-empty; whitespace-only input passes this check and goes
                // to the server.
                if (username.equals("") || password.equals("")) {
                    Toast.makeText(getContext(), "请输入账号和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog passes itself, so login dismisses it on success and leaves it open on
                // failure.
                login(activity, username, password, listener, LoginDialog.this);
            }
        });
    }

    /**
     * 保存的账号列表，点账号填入，点删除从保存的账号中去掉
     */
    private void showUsers() {
        // Old rows are cleared first so repeated calls, including the one after a delete, do not
        // duplicate entries.
        userList.removeAllViews();
        for (final ValnonorUserInfo user : UserLoginDatabase.getInstance(activity).getAllUsers()) {
            View item = LayoutInflater.from(getContext()).inflate(MResource.getIdByName(getContext(), "layout", "login_user_item"), userList, false);
            TextView name = (TextView) item.findViewById(MResource.getIdByName(getContext(), "id", "login_item_name"));
            name.setText(user.username);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a user fills both fields and collapses the list without logging in.
                    accountInput.setText(user.username);
                    passwordInput.setText(user.password);
                    userList.setVisibility(View.GONE);
                }
            });
            item.findViewById(MResource.getIdByName(getContext(), "id", "login_item_delete")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting re-runs showUsers to rebuild the list from the database; the input
                    // fields keep whatever they hold.
                    UserLoginDatabase.getInstance(activity).deleteUser(user.username);
                    showUsers();
                }
            });
            userList.addView(item);
        }
    }

    /**
     * 向服务器登录。成功时保存账号为最后登录的账号、关闭登录框并回调；
     * 失败时提示服务器的消息并回调，登录框留着再试（快速登录失败时打开登录框）
     */
    public static void login(final Activity activity, final String username, final String password,
                             final OnLoginListener listener, final LoginDialog dialog) {
        // doInBackground sends the request on a worker thread; onPostExecute runs on the main
        // thread, where the Toasts, dialogs and listener calls happen.
        new AsyncTask<Void, Void, LoginResult>() {
            @Override
            protected LoginResult doInBackground(Void... voids) {
                return ApiClient.getInstance(activity).login(username, password);
            }

            @Override
            protected void onPostExecute(LoginResult result) {
                super.onPostExecute(result);
                // A null result is a network failure with code -1; a reply whose getA() is not "1"
                // is a refusal with code 0 and getB() as the message. For example, a reply
                // refusing a wrong password shows getB() in a Toast and calls loginError with code
                // 0.
                if (result == null || !result.getA().equals("1")) {
                    String msg = result == null ? "网络错误，请稍后再试" : result.getB();
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    listener.loginError(new LoginErrorMsg(result == null ? -1 : 0, msg));
                    // With no dialog, as in quick login, a new non-cancelable LoginDialog opens so
                    // the player can sign in by hand; an existing dialog simply stays open.
                    if (dialog == null) {
                        LoginDialog loginDialog = new LoginDialog(activity, listener);
                        loginDialog.setCancelable(false);
                        loginDialog.show();
                    }
                    return;
                }
                ValnonorUserInfo user = new ValnonorUserInfo();
                user.username = result.getC().getUsername();
                // The password is the one typed, not from the reply; the username, login time and
                // trumpetusername come from the server.
                user.password = password;
                user.logintime = result.getC().getLogintime();
                user.trumpetusername = result.getC().getTrumpetusername();
                ValnonorSDKAppService.userInfo = user;
                ValnonorSDKAppService.isLogin = true;
                // Clearing isSwitchAccount lets the next showLogin try quick login again.
                ValnonorSDKAppService.isSwitchAccount = false;
                UserLoginDatabase database = UserLoginDatabase.getInstance(activity);
                // Delete then insert keeps a single row per typed username, saved with the new
                // login time.
                if (database.hasUser(username)) {
                    database.deleteUser(username);
                }
                database.insertUser(username, password, user.logintime);
                // Null during quick login, where no dialog is open.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The listener gets the server's username, sign and real-name type; the password
                // is not passed on.
                LogincallBack back = new LogincallBack();
                back.username = user.username;
                back.sign = result.getC().getSign();
                back.RealNameType = result.getC().getReal_name_type();
                listener.loginSuccess(back);
            }
        }.execute();
    }
}
