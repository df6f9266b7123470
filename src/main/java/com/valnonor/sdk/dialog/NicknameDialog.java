/*
 * Edits a nickname. It rejects blank input, sends the new name and currentName through ApiClient
 * in an AsyncTask, and on a getA() of "1" passes the new name to the TrumpetWindow.InputCallback,
 * shows a success toast and closes. Any other result, or a null one, leaves the dialog open with
 * no message.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.window.TrumpetWindow;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ApiClient;

/**
 * 喇叭修改用户昵称
 *
 */
public class NicknameDialog extends AlertDialog {
    private EditText nickInput;
    /**
     * Called only after a successful result, with the text as typed.
     */
    private TrumpetWindow.InputCallback callback;
    private String currentName;
    private TextView confirmText;

    public NicknameDialog(Context context, TrumpetWindow.InputCallback callback,
                          String currentName) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.callback = callback;
        this.currentName = currentName;
    }

    private void submit() {

        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... params) {
                // The untrimmed text is sent even though the empty check trims it; " bob " goes
                // out with its spaces, and the callback receives it the same way.
                return ApiClient.getInstance(getContext()).changeNickname(nickInput.getText().toString(),
                        currentName);
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                super.onPostExecute(result);
                // Null is tested first, so getA() is never called on a null result.
                if (result == null || !result.getA().equals("1")) {
                    return;
                }
                callback.onInput(nickInput.getText().toString());
                Toast.makeText(getContext(),
                        "修改成功", Toast.LENGTH_SHORT).show();
                dismiss();
            }

        }.execute();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "trumpet_name_dialog"));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().getDecorView().setPadding(30, 0, 30, 0);

        getWindow().setAttributes(lp);
        nickInput = (EditText) findViewById(MResource.getIdByName(getContext(), "id", "et_nick"));
        confirmText = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "btn_in"));
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input such as "   " trims to empty and is rejected before any
                // request is made.
                if (nickInput.getText().toString().trim()
                        .equals("")) {
                    Toast.makeText(getContext(),
                            "请输入昵称", Toast.LENGTH_SHORT).show();
                    return;
                }
                submit();
            }
        });
        findViewById(MResource.getIdByName(getContext(), "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
