/*
 * Builds a panel that shows a web page under a title bar and returns the panel's inflated root
 * layout for the caller to attach. The static show method always builds a fresh instance. The
 * constructor inflates the layout into the static rootView, picks enter and exit animations from
 * HomePanel.isPortrait, plays the enter animation, then wires the views and loads the URL. The
 * close button plays the exit animation and, 500 ms later, reports false through the
 * HamePageMessage. http and https links load inside the WebView, while tel, mqq and mqqapi links
 * are handed to other apps by intent.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.MResource;

class H5Window {
    private HamePageMessage message;
    private LayoutInflater inflater;
    /**
     * Static so that show can return the layout the constructor just inflated; every new instance
     * overwrites it.
     */
    private static LinearLayout rootView;
    private static H5Window instance;
    private RelativeLayout sumLayout;
    private Context context;
    private Animation inAnimation;
    private Animation outAnimation;
    private Handler handler = new Handler();
    // 保存WebView文件选择器传入的回调
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Both branches end by constructing a new instance, and the else branch only clears the old
     * references first, so no earlier panel is reused and each call returns a newly inflated view.
     */
    public static LinearLayout show(Context context, HamePageMessage message, String url, String title) {
        if (rootView == null) {
            instance = new H5Window(context, message, url, title);
        } else {
            instance = null;
            rootView = null;
            instance = new H5Window(context, message, url, title);
        }
        return rootView;
    }

    /**
     * The order matters: rootView must be inflated before showSumLayout and initViews look up its
     * children, and loadAnimations must run before showSumLayout so inAnimation is already set.
     */
    H5Window(Context context, HamePageMessage message, String url, String title) {
        this.message = message;
        this.context = context;
        this.url = url;
        this.title = title;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the caller decides where the returned view is added.
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "valnonor_sdk_float_h5"), null);
        loadAnimations();
        showSumLayout();
        initViews();
    }

    /**
     * Landscape uses the homepage_in/out animations and portrait uses the homepage_in2/out2 pair.
     */
    private void loadAnimations() {
        if (!HomePanel.isPortrait) {
            inAnimation = AnimationUtils.loadAnimation(context,
                    MResource.getIdByName(context, "anim", "homepage_in"));
            outAnimation = AnimationUtils.loadAnimation(context,
                    MResource.getIdByName(context, "anim", "homepage_out"));
        } else {
            inAnimation = AnimationUtils.loadAnimation(context,
                    MResource.getIdByName(context, "anim", "homepage_in2"));
            outAnimation = AnimationUtils.loadAnimation(context,
                    MResource.getIdByName(context, "anim", "homepage_out2"));
        }

        // Fill-after keeps each animation's final state once it ends, so the exit animation leaves
        // the panel in its end position instead of snapping back.
        inAnimation.setFillEnabled(true);
        inAnimation.setFillAfter(true);

        outAnimation.setFillEnabled(true);
        outAnimation.setFillAfter(true);
    }

    private WebView webView;
    private TextView titleView;
    private String url;
    private String title;
    private ImageView cancelButton;

    private void initViews() {
        webView = (WebView) rootView.findViewById(MResource.getIdByName(context, "id", "wv_content"));
        cancelButton = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "iv_cancel"));
        titleView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "tv_charge_title"));
        titleView.setText(title);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first stops a second tap from queuing another delayed
                // callback.
                cancelButton.setClickable(false);

                sumLayout.setAnimation(outAnimation);
                sumLayout.setVisibility(View.INVISIBLE);

                // The owner is told only after 500 ms, which gives the exit animation that long to
                // play.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        message.sendMessage(false);

                    }
                }, 500);
            }
        });

        // 缩小H5页面  Android 默认的网页适配方式是缩放使整个页面内容达到当前 WebView 的宽度
        WebSettings webSettings = webView.getSettings(); // 获取浏览器设置
        webSettings.setUseWideViewPort(true); // 设置使用 wide viewpoint
        webSettings.setLoadWithOverviewMode(true); // 设置加载模式：重写概述模式加载
        webSettings.setJavaScriptEnabled(true); // 启用 Javascript 支持
        // 设置 WebChrome 客户端以实现自定义文件选择器
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // 保存文件路径回调
                H5Window.this.filePathCallback = filePathCallback;
                // Returning true tells the WebView that this code handles the chooser; the
                // callback is only stored in filePathCallback.
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在当前WebView中打开链接
                view.loadUrl(url);
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        //setWebViewClient是在WebView中对链接进行有效监听点击事件的方法
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    // tel: opens the dialer, mqq: and mqqapi: the app that takes them; with
                    // no such app the link does nothing.
                    if (url.startsWith("tel:")) {
                        Intent intent = null;
                        try {
                            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
                            // Activity, and starting an activity from a non-Activity context
                            // requires a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    if (url.startsWith("mqq:")) {
                        Intent intent = null;
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // "mqqapi:" does not start with "mqq:" because the fourth character differs,
                    // so these two checks never both match and a link fires at most one intent.
                    if (url.startsWith("mqqapi:")) {
                        Intent intent = null;
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    return true;
                }
                return false;
            }
        });
        // Loading starts only after the clients are set, so link handling already applies to the
        // first page.
        webView.loadUrl(url);
    }

    /**
     * Finds the sum_lin container and starts the enter animation on it; if it ran before
     * loadAnimations, inAnimation would still be null.
     */
    public void showSumLayout() {
        sumLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context, "id", "sum_lin"));
        sumLayout.setAnimation(inAnimation);
        sumLayout.setVisibility(View.VISIBLE);
    }
}
