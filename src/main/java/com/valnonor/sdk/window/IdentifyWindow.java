/*
 * Collects a real name and an ID number and submits them for identity verification. It uses the
 * same createView pattern, animations and back-button close as the other windows, but initSummary
 * here does not attach the show animation. A submit click checks both fields, posts them as JSON
 * through ApiClient.submitIdentify on a background task, and on code 1 hides the panel and calls
 * the callback with true. Any other result shows the message and lets the user retry.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

class IdentifyWindow implements View.OnClickListener {
	private static LinearLayout contentView = null;
	private HamePageMessage callback;
	private Context context;
	private LayoutInflater inflater;
	private ImageView backButton;
	private Handler handler = new Handler();
	private static IdentifyWindow singleton = null;
	private Animation showAnimation;
	private Animation hideAnimation;
	private LinearLayout summaryLayout;
	private EditText usernameInput;
	private EditText identifyInput;
	private Button submitButton;
	private int res = 1;

	IdentifyWindow(Context context, HamePageMessage callback) {
		this.callback = callback;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = (LinearLayout) inflater.inflate(MResource.getIdByName(
				context, "layout", "window_identify"), null);
		initAnimations();
		initSummary();
		backButton = (ImageView) contentView.findViewById(MResource
				.getIdByName(context, "id", "back"));
		backButton.setOnClickListener(this);
		// bindViews runs after inflation because it looks up its views in contentView.
		bindViews();
	}

	public static LinearLayout createView(Context context,
							HamePageMessage callback) {
		if (contentView == null) {
			singleton = new IdentifyWindow(context, callback);
		} else {
			singleton = null;
			contentView = null;
			singleton = new IdentifyWindow(context, callback);
		}
		return contentView;
	}

	// Bind views
	private void bindViews() {
		submitButton = (Button) contentView.findViewById(MResource
				.getIdByName(context, "id", "btn_in"));
		submitButton.setOnClickListener(this);
		usernameInput = ((EditText) contentView.findViewById(MResource.getIdByName(
				context, "id", "et_username")));
		identifyInput = ((EditText) contentView.findViewById(MResource.getIdByName(
				context, "id", "et_identify")));
	}

	// Loading show and hide animations
	private void initAnimations() {
		if (!HomePanel.isPortrait) {
			showAnimation = AnimationUtils.loadAnimation(context,
					MResource.getIdByName(context, "anim",
							"homepage_in"));// 加载显示动画
			hideAnimation = AnimationUtils.loadAnimation(context,
					MResource.getIdByName(context, "anim",
							"homepage_out"));// 加载隐藏动画
		} else {
			showAnimation = AnimationUtils.loadAnimation(context,
					MResource.getIdByName(context, "anim",
							"homepage_in2"));// 加载显示动画
			hideAnimation = AnimationUtils.loadAnimation(context,
					MResource.getIdByName(context, "anim",
							"homepage_out2"));// 加载隐藏动画
		}

		showAnimation.setFillEnabled(true);
		showAnimation.setFillAfter(true);
		hideAnimation.setFillEnabled(true);
		hideAnimation.setFillAfter(true);
	}
	/**
	 * Unlike the other windows, this only looks up the container; no show animation or visibility
	 * is set, so the container keeps its layout state.
	 */
	public void initSummary() {
			summaryLayout = (LinearLayout) contentView.findViewById(MResource
					.getIdByName(context, "id", "sum_lin"));

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId()) {
			backButton.setClickable(false);
			summaryLayout.setAnimation(hideAnimation);
			summaryLayout.setVisibility(LinearLayout.INVISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					callback.sendMessage(false);
				}
			}, 500);
		}
		if (v.getId() == submitButton.getId()) {
			// Submit is disabled first; each validation failure below re-enables it, so only a
			// request in flight or a success leaves it disabled.
			submitButton.setClickable(false);
				// Only a completely empty field is rejected; whitespace counts as filled.
				if (!usernameInput.getText().toString().equals("")) {
					if (!identifyInput.getText().toString().equals("")) {
						new AsyncTask<Void, Void, ResultCode>() {

							@Override
							protected ResultCode doInBackground(
									Void... params) {

								// Keys sent: "i" is the logged-in username, "r" the name field,
								// "g" the game id and "id" the ID-number field. A JSONException is
								// only logged, and whatever was put so far is still sent.
								JSONObject json = new JSONObject();
								try {
									json.put("i", ValnonorSDKAppService.userInfo.username);
									json.put("r", usernameInput.getText().toString());
									json.put("g", ValnonorSDKAppService.gameId);
									json.put("id",identifyInput.getText().toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								return ApiClient.getInstance(context).submitIdentify(
										json.toString());
							}

							@Override
							protected void onPostExecute(
									ResultCode result) {
								super.onPostExecute(result);
								// Code 1 counts as success, and any other code as failure. In both
								// cases the server's data string is shown as the toast text.
								if (result.getCode() == 1) {
									Toast.makeText(context,
											result.getData(),
											Toast.LENGTH_SHORT).show();
									submitButton.setText("认证成功");
									submitButton.setClickable(false);
									summaryLayout
											.setAnimation(hideAnimation);
									summaryLayout
											.setVisibility(LinearLayout.INVISIBLE);
									// true tells the caller that verification succeeded, in
									// contrast to the false sent by the back icon.
									handler.postDelayed(
											new Runnable() {
												@Override
												public void run() {
													callback.sendMessage(true);
												}
											}, 500);
								} else {
									Toast.makeText(context,
											result.getData(),
											Toast.LENGTH_SHORT).show();
									submitButton.setText("认证失败");
									submitButton.setClickable(true);
								}
							}

						}.execute();
					} else {
						submitButton.setClickable(true);
						Toast.makeText(context,
								"请填写身份证号", Toast.LENGTH_LONG).show();
					}
				} else {
					submitButton.setClickable(true);
					Toast.makeText(context, "请填写真实姓名",
							Toast.LENGTH_LONG).show();
				}

		}

	}
}
