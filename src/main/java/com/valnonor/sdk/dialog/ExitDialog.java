/*
 * Confirmation dialog for leaving the game: the layout and both buttons are found by resource name
 * through MResource. Confirm dismisses and then calls the listener's exitSuccess, while cancel
 * only dismisses.
 */
package com.valnonor.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.util.MResource;

/**
 * 退出游戏确认框
 */
public class ExitDialog extends AlertDialog {

    private OnInstanceLinstener listener;

    public ExitDialog(Activity context, OnInstanceLinstener listener) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The buttons exist only after setContentView, so their listeners are attached here in
        // onCreate, which runs when the dialog is first shown.
        setContentView(MResource.getIdByName(getContext(), "layout", "exit_dialog"));
        findViewById(MResource.getIdByName(getContext(), "id", "exit_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is no longer showing by the time exitSuccess
                // runs.
                dismiss();
                listener.exitSuccess();
            }
        });
        findViewById(MResource.getIdByName(getContext(), "id", "exit_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
