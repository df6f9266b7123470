/*
 * Shows one page in a WebView: the title and url come from the starting intent's extras, and the
 * back button walks the page history before closing the screen.
 */
package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * 网页：显示 intent 的 url，标题为 title
 */
public class FloatWebActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "float_web"));
		((TextView) findViewById(MResource.getIdByName(this, "id", "web_title"))).setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(MResource.getIdByName(this, "id", "web_view"));
		// 页面内的链接留在这里打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		findViewById(MResource.getIdByName(this, "id", "web_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back steps through pages opened inside this WebView first; only with no history
				// left does it finish the activity, so a press right after opening closes it.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
	}
}
