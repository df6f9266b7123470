/*
 * Builds the customer-service panel: it inflates a layout, plays a slide-in animation on its inner
 * container and loads a signed support page into a WebView. createView is the static entry point,
 * and each call builds a new instance whose freshly inflated root it returns. Links tapped inside
 * the page are routed by scheme: web links stay in the WebView, while dial, chat and copy links go
 * to other apps or to the clipboard. The back icon plays the hide animation and, 500 ms later,
 * calls the callback with false. The feedback text opens CancellationActivity.
 */
package com.valnonor.sdk.window;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.ui.CancellationActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

class CustomerServiceWindow implements View.OnClickListener {
	/**
	 * Root of the most recently built panel; the constructor assigns it, and the static createView
	 * returns it.
	 */
	private static LinearLayout contentView = null;
	private HamePageMessage callback;
	private Context context;
	private LayoutInflater inflater;
	private ImageView backButton;
	private TextView feedbackText;
	private Handler handler = new Handler();
	private static CustomerServiceWindow singleton = null;
	private Animation showAnimation;
	private Animation hideAnimation;
	private LinearLayout summaryLayout;
	private WebView webView;

	/**
	 * The order of steps matters: contentView must be inflated before initSummary looks up its
	 * container, and initAnimations must run before initSummary attaches showAnimation, or a null
	 * animation would be attached.
	 */
	CustomerServiceWindow(Context context, HamePageMessage callback) {
		this.callback = callback;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = (LinearLayout) inflater.inflate(MResource.getIdByName(
				context, "layout",
				"fragment_ke_fu"), null);
		initAnimations();
		initSummary();
		backButton = (ImageView) contentView.findViewById(MResource
				.getIdByName(context, "id", "back"));
		backButton.setOnClickListener(this);
		feedbackText = (TextView) contentView.findViewById(MResource
				.getIdByName(context, "id",
						"fragment_kefu_feedback"));
		webView = (WebView) contentView.findViewById(MResource.getIdByName(
				context, "id", "kefu_webview"));
		feedbackText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CancellationActivity.class);
				// The new-task flag lets the activity start even when the stored context is not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		initWebView();

	}

	/**
	 * Both branches construct a new window; the else branch only clears the static fields first.
	 * So every call returns a newly inflated root, never a cached one.
	 */
	public static LinearLayout createView(Context context,
			HamePageMessage callback) {
		if (contentView == null) {
			singleton = new CustomerServiceWindow(context, callback);
		} else {
			singleton = null;
			contentView = null;
			singleton = new CustomerServiceWindow(context, callback);
		}
		return contentView;
	}

	// 加载显示和隐藏动画
	private void initAnimations() {
		// Landscape uses homepage_in/homepage_out; portrait uses the "2" variants.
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
		// Fill-after keeps each animation's final frame once it ends, so a hidden panel stays in
		// its end position until the caller removes it.
		showAnimation.setFillEnabled(true);
		showAnimation.setFillAfter(true);
		hideAnimation.setFillEnabled(true);
		hideAnimation.setFillAfter(true);
	}

	public void initWebView() {
		// This client is replaced by the second setWebViewClient call below; only the later
		// client's overrides take effect.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap icon) {
				super.onPageStarted(view, url, icon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load http and https pages itself.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				if (url.startsWith("weixin://")) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
					// After the link is handed to another app, the WebView steps back a page.
					webView.goBack();
					return true;
				}
				// This branch does not return. After dialing, control falls through the remaining
				// prefix checks and ends at the final return true, so the WebView never loads the
				// tel: link.
				if (url.startsWith("tel:")) {
					try {
						Intent intent = new Intent(
								Intent.ACTION_DIAL, Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 复制链接中的文本到剪贴板
				if (url.startsWith("wancopy://?")) {
					url = decodeUrl(url);
					ClipboardManager clipboard = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("simple text",
							url.substring(11, url.length()));
					Toast.makeText(context, url.substring(11, url.length()), Toast.LENGTH_SHORT)
							.show();
					clipboard.setPrimaryClip(clip);
					Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
					return true;
				}
				if (url.startsWith("mqq:")) {
					if (isQqInstalled(context)) {
						String chatUrl = "mqqwpa://im/chat?chat_type=wpa&uin="
								+ url.substring(6, url.length());
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(chatUrl));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						Toast.makeText(context, "未安装手机qq", Toast.LENGTH_SHORT)
								.show();
					}
				}
				// Any other scheme is consumed without loading.
				return true;
			}
		});
		webView.loadUrl(this.buildUrl(UConstants.WEBVIEW_KEFU));
	}

	/**
	 * Scans every installed package for either of two package names, compared case-insensitively;
	 * a null package list yields false.
	 */
	public boolean isQqInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		if (installedPackages != null) {
			for (int i = 0; i < installedPackages.size(); i++) {
				String packageName = installedPackages.get(i).packageName;
				if (packageName.equalsIgnoreCase("com.tencent.qqlite")
						|| packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

	// 构建链接
	public String buildUrl(String url) {
		String currentTimeMillis = String.valueOf(System.currentTimeMillis());
		// Dropping the last three digits turns milliseconds into seconds, e.g. "1234567890123"
		// becomes "1234567890".
		currentTimeMillis = currentTimeMillis.substring(0,
				currentTimeMillis.length() - 3);
		// The signature is the MD5 of username, app key and the seconds timestamp, joined in that
		// order. The query string carries the same logintime value.
		String sign = Md5Util.md5("username=" + ValnonorSDKAppService.userInfo.username + "&appkey=YOUR_APP_KEY"
				+ "&logintime=" + currentTimeMillis);
		url = url + "?gameid=" + ValnonorSDKAppService.gameId + "&username="
				+ ValnonorSDKAppService.userInfo.username + "&logintime=" + currentTimeMillis + "&sign="
				+ sign + "&device=android";
		// sp is appended only when it is neither null nor empty.
		if (!TextUtils.isEmpty(ValnonorSDKAppService.sp)) {
			url = url + "&sp=" + ValnonorSDKAppService.sp;
		}
		return url;
	}

	// 添加界面动画
	public void initSummary() {
		summaryLayout = (LinearLayout) contentView.findViewById(MResource
				.getIdByName(context, "id", "sum_lin"));
		summaryLayout.setAnimation(showAnimation);
		summaryLayout.setVisibility(LinearLayout.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Disabling the back icon keeps repeated taps from posting more than one delayed callback.
		backButton.setClickable(false);
		summaryLayout.setAnimation(hideAnimation);
		summaryLayout.setVisibility(LinearLayout.INVISIBLE);
		// The callback fires 500 ms after the hide animation is attached, and false tells the
		// caller the panel was closed with back.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.sendMessage(false);
			}
		}, 500);
	}

	/**
	 * Turns the string into bytes with the platform charset and reads them back as UTF-8, then
	 * URLDecoder turns %XX escapes and '+' into characters; "a%2Bb+c" becomes "a+b c". On an
	 * unsupported charset or a malformed escape, the exception is swallowed and "" is returned.
	 */
	public static String decodeUrl(String url) {
		String decodedUrl = "";
		try {
			decodedUrl = new String(url.getBytes(), "UTF-8");
			decodedUrl = URLDecoder.decode(decodedUrl, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {

		}
		return decodedUrl;
	}
}
