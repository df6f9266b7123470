/*
 * loadImage fetches a bitmap on an AsyncTask and sets it on the view in onPostExecute;
 * openActivity turns an actionId bundle into a FloatWebActivity intent with title and url extras.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.floatwindow.FloatWebActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载，以及按 actionId 打开平台页面
 */
public class ImageLoader {

	/**
	 * 在后台线程下载图片后显示；地址为空时不做任何事
	 *
	 * @param type 0 横幅/列表图，1 头像，2 交易图；都按原图显示
	 */
	public static void loadImage(final String url, final ImageView view, int type) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... voids) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					// An error status makes getInputStream throw; the catch logs it and the view
					// keeps its old image.
					InputStream in = conn.getInputStream();
					try {
						// decodeStream returns null for data that is not an image, which also
						// leaves the view unchanged.
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}

	/**
	 * 在 FloatWebActivity 打开 actionId 指定的页面：3 交易（gid 游戏，deal 1 或 2），6 返利
	 */
	public static void openActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, FloatWebActivity.class);
		// An absent actionId reads as 0 and, like any value but 3 or 6, starts nothing.
		switch (bundle.getInt("actionId")) {
			case 3:
				intent.putExtra("title", "交易");
				// For gid "12" and deal 2 the url is URL_DEAL?gid=12&deal=2; a missing gid appears
				// as null and a missing deal as 0.
				intent.putExtra("url", UConstants.URL_DEAL + "?gid=" + bundle.getString("gid")
						+ "&deal=" + bundle.getInt("deal"));
				break;
			case 6:
				intent.putExtra("title", "返利");
				intent.putExtra("url", UConstants.URL_FANLI + "?gameid=" + ValnonorSDKAppService.gameId);
				break;
			default:
				return;
		}
		// Required when context is not an Activity, such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
