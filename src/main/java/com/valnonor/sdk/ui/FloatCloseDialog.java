/*
 * Inflates its layout by resource name under the customDialog style; the confirm button dismisses
 * and then runs the callback, the cancel button only dismisses.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.window.HomePanel;

/**
 * 隐藏悬浮球的确认框，确认时回调 onConfirm
 */
public class FloatCloseDialog extends AlertDialog {
	private HomePanel.ConfirmCallback callback;

	public FloatCloseDialog(Context context, HomePanel.ConfirmCallback callback) {
		super(context, MResource.getIdByName(context, "style", "customDialog"));
		// Not null-checked here; a null callback throws only when confirm is pressed.
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getContext(), "layout", "float_close_dialog"));
		findViewById(MResource.getIdByName(getContext(), "id", "btn_in")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the dialog is already gone when onConfirm runs, even if
				// that call opens other windows or throws.
				dismiss();
				callback.onConfirm();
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
