/*
 * Builds and runs the home panel of an in-game floating menu. A layout is inflated from resources
 * by name and attached straight to the WindowManager, sized and animated by screen orientation.
 * The constructor must run initWindow before initViews, because initViews reads the root layout
 * and orientation that initWindow sets. Two background loads fill in account details and up to
 * three guide rows. Clicks open child windows that are pushed onto openedViews and added with the
 * same layout params, and each one removes the top window when its callback fires. Window manager,
 * params, root layout, page callback and instance are static, so the static helpers act on the
 * most recently created panel.
 */
package com.valnonor.sdk.window;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.ChangePasswordDialog;
import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.sdk.ui.FloatCloseDialog;
import com.valnonor.sdk.ui.PtbChargeActivity;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ImageLoader;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 * 一个悬浮窗界面 有打开的界面集合，有界面私有的逻辑
 */
public class HomePanel implements OnClickListener {
    /**
     * Reassigned in initWindow on every construction, so the static helpers and every instance
     * method use the window service of the newest panel.
     */
    private static WindowManager windowManager;
    /**
     * One params object is reused for the root window and for every child window. A gravity change
     * made by the direction toggle therefore also applies to any child added after it.
     */
    private static WindowManager.LayoutParams layoutParams;
    /**
     * Root of the inflated home_page layout. It is added in initWindow and removed last in dismiss
     * and hide, after all child windows.
     */
    private static LinearLayout rootLayout;
    /**
     * Callback given to the constructor, which writes it through this even though the field is
     * static. dismiss reports false to it when the panel closes.
     */
    private static HamePageMessage pageMessage;
    /**
     * Current panel. addView, removeTopView and dismiss dereference it, so they need a panel to
     * exist; dismiss and hide set it back to null.
     */
    public static HomePanel instance;
    private ImageView quickToggle;
    private RelativeLayout contentLayout;
    private ImageView avatarImage;
    private Animation enterAnimation;
    /**
     * Screen edge the landscape panel docks to. Because it is static, the choice made with the
     * direction toggle carries over to the next panel that initWindow builds.
     */
    public static boolean floatOnLeft = true;
    private ImageView backButton;
    private ImageView floatToggle;
    private ImageView directionToggle;
    private ImageView bannerImage1, bannerImage2, bannerImage3, bannerImage4, bannerImage5;
    private TextView userNameText;
    private TextView platformCoinText;
    private TextView goldText;
    private TextView roleNameText;
    private TextView roleExtraText;
    private LinearLayout navLayout1, navLayout2, navLayout3, navLayout4;
    private TextView newsTitle1, newsTitle2, newsTitle3;
    private TextView rebateText;
    private TextView rebateText1;
    private TextView rebateButton;
    private ImageView arrowIcon;
    private LinearLayout newsLayout1, newsLayout2, newsLayout3;
    private TextView newsTag1, newsTag2, newsTag3;
    private LinearLayout couponLayout;
    private Animation exitAnimation;
    private LayoutInflater inflater;
    /**
     * Created on the constructing thread, which must therefore have a Looper. It is used only to
     * delay dismiss until the exit animation has played.
     */
    private Handler handler = new Handler();
    private TextView idCardText;
    /**
     * Guide entries appended by loadGuides. The news rows and their click handlers index it by
     * position 0, 1 and 2. It is created empty in bindViews, which must run before loadGuides.
     */
    private List<GongLueResult.ListsBean> guideItems;
    private ImageView authIcon;
    /**
     * Static flag filled from the id_card field and set by the identity window callback. While it
     * is true, both real-name entry points return without opening anything.
     */
    public static boolean isAuthenticated = false;
    private Context context;
    //维持顺序链式现实隐藏
    private List<LinearLayout> openedViews = new ArrayList<>();
    private int orientation;//横竖屏方向
    private Configuration configuration;
    /**
     * initWindow sets it false for landscape and true for portrait. Any other orientation value
     * leaves it as it was.
     */
    public static boolean isPortrait = true;
    private TextView switchAccountText;
    private TextView copyButton;
    /**
     * Latest main-info response whose code was "1". It stays null until loadUserInfo succeeds, so
     * the copy, activity and charge handlers check for null before reading it.
     */
    private MainfragmentResult mainData;

    private ImageView backgroundImage;
    /**
     * True when the mobile field of the last loaded user info equals "1". It decides whether the
     * change-password row opens the dialog or shows a toast.
     */
    private boolean isPhoneBound = false;

    /**
     * The window is attached first and wired second, because initViews looks up children of
     * rootLayout and chooses animations from the orientation that initWindow records.
     */
    HomePanel(Context context, HamePageMessage pageMessage) {
        this.pageMessage = pageMessage;
        this.context = context;
        initWindow();
        initViews();

    }

    private TextView activityText;
    private TextView newsMoreButton;

    /**
     * Replaces the static reference with a new panel and returns it. The new panel attaches its
     * root window while it is being constructed.
     */
    public static HomePanel create(Context context, HamePageMessage pageMessage) {
        if (instance != null) {
            instance = null;
        }
        instance = new HomePanel(context, pageMessage);
        return instance;
    }

    /**
     * Pushes the view and then attaches whatever is last in the list. The add must happen first,
     * because addView reads the top of the stack.
     */
    public static void addView(LinearLayout view) {
        instance.openedViews.add(view);
        windowManager.addView(instance.openedViews.get(instance.openedViews.size() - 1), layoutParams);
    }

    /**
     * Removes child windows from oldest to newest, then the root window, reports false to the page
     * callback and clears the instance. The children go first because they were added over the
     * root with the same params.
     */
    public static void dismiss() {
        for (int i = 0; i < instance.openedViews.size(); i++) {
            windowManager.removeView(instance.openedViews.get(i));
        }
        windowManager.removeView(rootLayout);
        pageMessage.sendMessage(false);
        instance = null;

    }

    private RelativeLayout activityLayout;
    private LinearLayout trumpetLayout;
    private LinearLayout messageLayout;
    private LinearLayout changePasswordLayout;

    //初始化window属性
    private void initWindow() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // An attached-dialog window with FLAG_NOT_TOUCH_MODAL, so touches outside the panel's
        // bounds go to the windows behind it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        //像素格式
        layoutParams.format = PixelFormat.RGBA_8888;
        //窗口的属性
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        //获取宽高
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        configuration = context.getResources().getConfiguration();
        orientation = configuration.orientation;
        // Only the two named orientations set gravity and size. Any other value leaves the params
        // as they were constructed.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.gravity = (floatOnLeft ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
            // For example, a landscape display 2000 px wide gives 2000 / 2 + 120 = 1120 px at full
            // height, docked top-left or top-right depending on floatOnLeft.
            layoutParams.width = width / 2 + 120;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            isPortrait = false;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.gravity = Gravity.BOTTOM;
            // For example, a portrait display 1920 px tall gives 1920 * 3 / 4 = 1440 px at full
            // width, anchored to the bottom.
            layoutParams.height = height * 3 / 4;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            isPortrait = true;
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is resolved by name through MResource and inflated without a parent, since it
        // becomes the root of its own window.
        rootLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "home_page"), null);

        // The root is attached here, during construction, before initViews binds any of its
        // children.
        windowManager.addView(rootLayout, layoutParams);
    }

    private void initViews() {
        // Landscape uses the homepage_in and homepage_out animations; portrait uses the variants
        // ending in 2.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //动画进入
            enterAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_in"));
            exitAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_out"));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            enterAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_in2"));
            exitAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_out2"));
        }
        // Fill-after keeps each animation's end state. The panel stays in place after entering and
        // stays hidden after leaving, until dismiss removes the window.
        enterAnimation.setFillEnabled(true);
        enterAnimation.setFillAfter(true);
        exitAnimation.setFillEnabled(true);
        exitAnimation.setFillAfter(true);
        contentLayout = (RelativeLayout) rootLayout.findViewById(MResource.getIdByName(context, "id", "sum_lin"));
        contentLayout.setAnimation(enterAnimation);
        contentLayout.setVisibility(View.VISIBLE);
        backButton = (ImageView) rootLayout.findViewById(MResource.getIdByName(context, "id", "back"));
        rootLayout.findViewById(MResource.getIdByName(context, "id", "close")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick ignores clickable, so a close already under way is not started again
                if (backButton.isClickable()) {
                    backButton.performClick();
                }
            }
        });

        // Opens the agreement page in FloatWebActivity. FLAG_ACTIVITY_NEW_TASK is needed when the
        // context is not an Activity.
        rootLayout.findViewById(MResource.getIdByName(context, "id", "agreement")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FloatWebActivity.class);
                intent.putExtra("title", "用户隐私协议");
                intent.putExtra("url", UConstants.URL_USER_AGREMENT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing clickable first is what the close button checks, so taps during the 500
                // ms wait do not queue a second dismiss.
                backButton.setClickable(false);
                contentLayout.setAnimation(exitAnimation);
                contentLayout.setVisibility(View.INVISIBLE);
                // Waits 500 ms so the exit animation can play before dismiss tears down every
                // window and notifies the page callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 500);

            }
        });

        userNameText = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_user"));

        // All four navigation rows go to onClick. There they open, in order, the ServerWindow,
        // SettingsView, DealWindow and CustomerServiceWindow child windows.
        navLayout1 = (LinearLayout) rootLayout.findViewById(MResource.getIdByName(context, "id", "valnonor_re2"));
        navLayout2 = (LinearLayout) rootLayout.findViewById(MResource.getIdByName(context, "id", "valnonor_re3"));
        navLayout3 = (LinearLayout) rootLayout.findViewById(MResource.getIdByName(context, "id", "valnonor_re4"));
        navLayout4 = (LinearLayout) rootLayout.findViewById(MResource.getIdByName(context, "id", "valnonor_re5"));
        navLayout1.setOnClickListener(this);
        navLayout2.setOnClickListener(this);
        navLayout3.setOnClickListener(this);
        navLayout4.setOnClickListener(this);

        // The float-window setting row is shown only when showFloatSetting is true.
        if (ValnonorSDKAppService.showFloatSetting) {
            rootLayout.findViewById(MResource.getIdByName(context, "id", "lin_show_float")).setVisibility(View.VISIBLE);
        } else {
            rootLayout.findViewById(MResource.getIdByName(context, "id", "lin_show_float")).setVisibility(View.GONE);
        }


        // bindViews must come before the two loads. Their async results write into views and into
        // guideItems, which bindViews looks up or creates.
        bindViews();
        loadUserInfo();
        loadGuides();

    }

    /**
     * Pops the top child window: it detaches the last view and then drops it from the list. With
     * no child open, the list index is -1 and the call throws.
     */
    public static void removeTopView() {
        windowManager.removeView(instance.openedViews.get(instance.openedViews.size() - 1));
        instance.openedViews.remove(instance.openedViews.size() - 1);
    }

    /**
     * Appends gameid, username, logintime and sign to the given URL. logintime is the current
     * millisecond count with its last three digits dropped, for example "1234567890123" becomes
     * "1234567890" seconds. The sign is the MD5 of username, appkey and logintime in that fixed
     * order; gameid and sp are not part of it. sp is appended only when it is not empty.
     */
    public String buildUrl(String url) {
        String millis = String.valueOf(System.currentTimeMillis());
        String logintime = millis.substring(0, millis.length() - 3);
        String sign = "username=" + ValnonorSDKAppService.userInfo.username
                + "&appkey=" + "YOUR_APP_KEY" + "&logintime=" + logintime;
        String fullUrl = url + "?gameid=" + ValnonorSDKAppService.gameId + "&username=" + ValnonorSDKAppService.userInfo.username + "&logintime=" + logintime + "&sign=" + Md5Util.md5(sign);
        if (!TextUtils.isEmpty(ValnonorSDKAppService.sp)) {
            fullUrl = fullUrl + "&sp=" + ValnonorSDKAppService.sp;
        }
        return fullUrl;
    }

    /**
     * Same teardown as dismiss, children first and then the root, but without notifying the page
     * callback.
     */
    public void hide() {
        for (int i = 0; i < openedViews.size(); i++) {
            windowManager.removeView(openedViews.get(i));
        }
        windowManager.removeView(rootLayout);
        instance = null;
    }

    public void loadUserInfo() {
        // Fetches main info off the UI thread and applies it on the UI thread. Calling it again,
        // as the message window callback does, refreshes the displayed values.
        new AsyncTask<Void, Void, MainfragmentResult>() {
            @Override
            protected MainfragmentResult doInBackground(Void... voids) {
                try {
                    // Any exception is printed and turned into a null result, which onPostExecute
                    // ignores, so the views keep their current text.
                    return ApiClient.getInstance(context).getMainInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final MainfragmentResult response) {
                super.onPostExecute(response);
                // Only a non-null response with code "1" is applied; any other response leaves the
                // views untouched.
                if (context != null && response != null && response.getA().equals("1")) {
                    mainData = response;
                    userNameText.setText("玩家" + response.getC().getUinfo().getNicename());
                    // The avatar is requested only for a non-empty URL; otherwise the image from
                    // the layout stays.
                    if (!mainData.getC().getUinfo().getAvatar().equals("")) {
                        ImageLoader.loadImage(mainData.getC().getUinfo().getAvatar(), avatarImage, 1);
                    }
                    platformCoinText.setText("平台币 ：" + mainData.getC().getUinfo().getMoney() + "个");
                    goldText.setText("金币 ：" + mainData.getC().getUinfo().getGold() + "个");
                    rebateText.setText(mainData.getC().getGinfo().getFanli());
                    // When the rebate text needs fewer than four lines, the expand button is
                    // hidden. Nothing in this class makes it visible again.
                    if (rebateText.getLineCount() < 4) {
                        rebateButton.setVisibility(View.GONE);
                    }

                    // id_card equal to "1" counts as verified. It switches the icon and label but
                    // never clears them, because a false value changes nothing on screen.
                    isAuthenticated = mainData.getC().getUinfo().getId_card().equals("1");
                    if (isAuthenticated) {
                        authIcon.setImageResource(MResource.getIdByName(context, "drawable", "main_authentication_img2"));
                        idCardText.setText("已绑定");
                    }
                    isPhoneBound = mainData.getC().getUinfo().getMobile().equals("1");
                    activityText.setText(mainData.getC().getPost().getT_desc());
                    // Zero unread (weidu) hides the message dot; any other value shows it.
                    if (response.getC().getUinfo().getWeidu() == 0) {
                        rootLayout.findViewById(MResource.getIdByName(context, "id", "iv_message_point")).setVisibility(View.GONE);
                    } else {
                        rootLayout.findViewById(MResource.getIdByName(context, "id", "iv_message_point")).setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute();
    }

    public void loadGuides() {
        // Requests the guide list with the arguments "3" and "1". Exceptions become a null result
        // that onPostExecute skips.
        new AsyncTask<Void, Void, GongLueResult>() {
            @Override
            protected GongLueResult doInBackground(Void... voids) {
                try {
                    return ApiClient.getInstance(context).getGongLueList("3", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final GongLueResult response) {
                super.onPostExecute(response);
                if (context != null && response != null) {
                    // Entries are appended to guideItems rather than replacing them, so each call
                    // adds to what earlier calls stored.
                    guideItems.addAll(response.getLists());
                    int itemCount = 0;
                    // The number of rows to fill is capped at three. For example, five entries
                    // give 3, and two entries give 2, which starts the switch at case 2 and fills
                    // rows two and one.
                    if (guideItems.size() > 3) {
                        itemCount = 3;
                    } else {
                        itemCount = guideItems.size();
                    }
                    // 条目从后往前依次填充，故意贯穿
                    switch (itemCount) {
                        case 3:
                            // The tag "活动" gets the red background and "新闻" gets the blue one. Any
                            // other tag keeps the layout's background but still shows its text.
                            if (response.getLists().get(2).getTag().equals("活动")) {
                                newsTag3.setBackgroundResource(MResource.getIdByName(context, "drawable", "valnonor_red_bg"));
                            } else if (response.getLists().get(2).getTag().equals("新闻")) {
                                newsTag3.setBackgroundResource(MResource.getIdByName(context, "drawable", "valnonor_blue"));
                            }
                            newsTitle3.setText(response.getLists().get(2).getPost_title());
                            newsTag3.setText(response.getLists().get(2).getTag());
                            newsLayout3.setVisibility(View.VISIBLE);
                        case 2:
                            if (response.getLists().get(1).getTag().equals("活动")) {
                                newsTag2.setBackgroundResource(MResource.getIdByName(context, "drawable", "valnonor_red_bg"));
                            } else if (response.getLists().get(1).getTag().equals("新闻")) {
                                newsTag2.setBackgroundResource(MResource.getIdByName(context, "drawable", "valnonor_blue"));
                            }
                            newsTag2.setText(response.getLists().get(1).getTag());
                            newsTitle2.setText(response.getLists().get(1).getPost_title());
                            newsLayout2.setVisibility(View.VISIBLE);
                        case 1:
                            if (response.getLists().get(0).getTag().equals("活动")) {
                                newsTag1.setBackgroundResource(MResource.getIdByName(context, "drawable", "valnonor_red_bg"));
                            } else if (response.getLists().get(0).getTag().equals("新闻")) {
                                newsTag1.setBackgroundResource(MResource.getIdByName(context, "drawable", "valnonor_blue"));
                            }
                            newsTitle1.setText(response.getLists().get(0).getPost_title());
                            newsTag1.setText(response.getLists().get(0).getTag());
                            newsLayout1.setVisibility(View.VISIBLE);
                            break;
                        // With no entries, no row is made visible, so all three news rows keep
                        // their visibility from the layout.
                        case 0:
                            break;
                    }
                }
            }
        }.execute();

    }

    /**
     * Looks up every view the panel uses and attaches click handling. The banners load from URLs
     * held statically on ValnonorSDKAppService.
     */
    public void bindViews() {
        bannerImage1 = (ImageView) rootLayout.findViewById(MResource.getIdByName(context, "id", "image_1"));
        bannerImage2 = (ImageView) rootLayout.findViewById(MResource.getIdByName(context, "id", "image_2"));
        bannerImage3 = (ImageView) rootLayout.findViewById(MResource.getIdByName(context, "id", "image_3"));
        bannerImage4 = (ImageView) rootLayout.findViewById(MResource.getIdByName(context, "id", "image_4"));
        bannerImage5 = (ImageView) rootLayout.findViewById(MResource.getIdByName(context, "id", "image_5"));
        ImageLoader.loadImage(ValnonorSDKAppService.imageUrl1, bannerImage1, 0);
        ImageLoader.loadImage(ValnonorSDKAppService.imageUrl2, bannerImage2, 0);
        ImageLoader.loadImage(ValnonorSDKAppService.imageUrl3, bannerImage3, 0);
        ImageLoader.loadImage(ValnonorSDKAppService.imageUrl4, bannerImage4, 0);
        ImageLoader.loadImage(ValnonorSDKAppService.imageUrl5, bannerImage5, 0);

        newsTitle1 = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_gonglue1"));
        newsTitle2 = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_gonglue2"));
        newsTitle3 = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_gonglue3"));
        newsTag1 = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_li1_tag"));
        newsTag2 = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_li2_tag"));
        newsTag3 = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_li3_tag"));
        couponLayout = (LinearLayout) rootLayout.findViewById(MResource.getIdByName(context, "id", "coupon_lin"));
        newsLayout1 = (LinearLayout) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_li_1"));
        newsLayout2 = (LinearLayout) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_li_2"));
        newsLayout3 = (LinearLayout) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_li_3"));
        newsLayout1.setOnClickListener(this);
        newsLayout2.setOnClickListener(this);
        newsLayout3.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        // The coupon row is shown only when couponSwitch equals 1.
        couponLayout.setVisibility(ValnonorSDKAppService.couponSwitch == 1 ? View.VISIBLE : View.GONE);
        arrowIcon = (ImageView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_jiantou"));
        rebateButton = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_fanli_button"));
        rebateButton.setOnClickListener(this);
        rebateText1 = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_fanli_text1"));
        rebateText1.setOnClickListener(this);
        rebateText = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_fanli"));
        activityText = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_activity"));
        backgroundImage = (ImageView) rootLayout.findViewById(MResource.getIdByName(context, "id", "iv_bg"));
        switchAccountText = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "switch_text"));
        switchAccountText.setOnClickListener(this);
        copyButton = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "copy_user"));
        copyButton.setOnClickListener(this);
        activityLayout = (RelativeLayout) rootLayout.findViewById(MResource.getIdByName(context, "id", "mian_re_huodong"));
        activityLayout.setOnClickListener(this);
        newsMoreButton = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_gonglue_more"));
        newsMoreButton.setOnClickListener(this);
        couponMoreLayout = (LinearLayout) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_djq_more"));
        couponMoreLayout.setOnClickListener(this);
        messageLayout = (LinearLayout) rootLayout.findViewById(MResource.getIdByName(context, "id", "message_lin"));
        messageLayout.setOnClickListener(this);
        trumpetLayout = (LinearLayout) rootLayout.findViewById(MResource.getIdByName(context, "id", "trumpet_lin"));
        trumpetLayout.setOnClickListener(this);
        changePasswordLayout = (LinearLayout) rootLayout.findViewById(MResource.getIdByName(context, "id", "change_password_lin"));
        changePasswordLayout.setOnClickListener(this);

        directionToggle = (ImageView) rootLayout.findViewById(MResource.getIdByName(context, "id", "show_direction"));
        // The open icon stands for docking on the left and the closed icon for docking on the
        // right.
        directionToggle.setImageResource(MResource.getIdByName(context, "drawable", floatOnLeft ? "valnonor_safe_open" : "valnonor_safe_close"));
        // The direction row is only made visible in landscape, the only orientation where gravity
        // depends on floatOnLeft.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootLayout.findViewById(MResource.getIdByName(context, "id", "lin_show_direction")).setVisibility(View.VISIBLE);
        }
        directionToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the static side and moves only the root window with updateViewLayout.
                // Child windows already open keep their position, while later children pick up the
                // new gravity from the shared params.
                if (floatOnLeft) {
                    floatOnLeft = false;
                    layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                    windowManager.updateViewLayout(rootLayout, layoutParams);
                    directionToggle.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_safe_close"));
                } else {
                    floatOnLeft = true;
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    windowManager.updateViewLayout(rootLayout, layoutParams);
                    directionToggle.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_safe_open"));
                }
            }
        });
        floatToggle = (ImageView) rootLayout.findViewById(MResource.getIdByName(context, "id", "float_open_close"));
        floatToggle.setImageResource(MResource.getIdByName(context, "drawable", ValnonorSDKAppService.floatEnabled ? "valnonor_safe_open" : "valnonor_safe_close"));
        floatToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the float window off asks for confirmation first; the flag and icon
                // change only in onConfirm, which also closes the float window.
                if (ValnonorSDKAppService.floatEnabled) {
                    AlertDialog floatCloseDialog = new FloatCloseDialog(context, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            ValnonorSDKAppService.floatEnabled = false;
                            floatToggle.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_safe_close"));
                            FloatWindowManager.close();
                        }
                    });
                    floatCloseDialog.show();
                    // The flags are cleared after show, once the dialog window exists, so that it
                    // can take focus and input method focus.
                    floatCloseDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    // The dialog cannot be cancelled by the back key or by an outside touch, so
                    // only its own buttons dismiss it.
                    floatCloseDialog.setCancelable(false);
                    floatCloseDialog.setCanceledOnTouchOutside(false);
                } else {
                    // Turning the float window back on needs no confirmation; it only sets the
                    // flag and the icon.
                    ValnonorSDKAppService.floatEnabled = true;
                    floatToggle.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_safe_open"));
                }
            }
        });
        quickToggle = (ImageView) rootLayout.findViewById(MResource.getIdByName(context, "id", "quick_open_close"));

        quickToggle.setImageResource(MResource.getIdByName(context, "drawable", ValnonorSDKAppService.isQuickLogin ? "valnonor_safe_open" : "valnonor_safe_close"));
        quickToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the static quick-login flag and stores it under "isquicklogin" in the
                // private "user_setting" preferences.
                SharedPreferences sp = context.getSharedPreferences("user_setting",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                if (ValnonorSDKAppService.isQuickLogin) {
                    ValnonorSDKAppService.isQuickLogin = false;
                    quickToggle.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_safe_close"));
                } else {
                    ValnonorSDKAppService.isQuickLogin = true;
                    quickToggle.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_safe_open"));

                }
                editor.putBoolean("isquicklogin", ValnonorSDKAppService.isQuickLogin);
                // commit writes synchronously before the click handler returns.
                editor.commit();

            }
        });

        userNameText = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_user"));
        avatarImage = (ImageView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_coin"));
        platformCoinText = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_ttb"));
        goldText = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "tv_gold"));
        roleNameText = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "tv_role_name"));
        roleExtraText = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "tv_role_extra"));
        // The coin text and the avatar both go to onClick, which opens the charge screen and the
        // personal centre page.
        platformCoinText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        authIcon = (ImageView) rootLayout.findViewById(MResource.getIdByName(context, "id", "main_renzheng"));
        authIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An account that is already verified has nothing more to do, so the click is
                // ignored.
                if (isAuthenticated) {
                    return;
                }
                // Opens IdentifyWindow as the new top child. Its callback marks the account
                // verified only when clickOk is true, and pops the top window in either case.
                openedViews.add(IdentifyWindow.createView(context, new HamePageMessage() {
                    @Override

                    public void sendMessage(boolean clickOk) {
                        if (clickOk) {
                            authIcon.setImageResource(MResource.getIdByName(context, "drawable", "main_authentication_img2"));
                            idCardText.setText("已绑定");
                            isAuthenticated = true;
                        }
                        windowManager.removeView(openedViews.get(openedViews.size() - 1));
                        openedViews.remove(openedViews.size() - 1);
                    }
                }));
                // Attaches the view just pushed, using the shared params.
                windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);


            }
        });
        rootLayout.findViewById(MResource.getIdByName(context, "id", "real_name_lin")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The real-name row follows the same flow as the icon above, with the same early
                // return when already verified.
                if (isAuthenticated) {
                    return;
                }
                openedViews.add(IdentifyWindow.createView(context, new HamePageMessage() {
                    @Override

                    public void sendMessage(boolean clickOk) {
                        if (clickOk) {
                            authIcon.setImageResource(MResource.getIdByName(context, "drawable", "main_authentication_img2"));
                            idCardText.setText("已绑定");
                            isAuthenticated = true;
                        }
                        windowManager.removeView(openedViews.get(openedViews.size() - 1));
                        openedViews.remove(openedViews.size() - 1);
                    }
                }));
                windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);

            }
        });
        // Looked up after the listeners that write to it were created. This works because those
        // listeners only run on a later click or after bindViews returns.
        idCardText = (TextView) rootLayout.findViewById(MResource.getIdByName(context, "id", "id_card_text"));
        // Created here, so loadGuides, which appends to it, has to run after bindViews.
        guideItems = new ArrayList<>();

        // The role row appears only when role info is known, showing the name and "level级/server".
        if (ValnonorSDKAppService.roleInfo != null) {
            rootLayout.findViewById(MResource.getIdByName(context, "id", "ll_role")).setVisibility(View.VISIBLE);
            roleNameText.setText(ValnonorSDKAppService.roleInfo.getName());
            roleExtraText.setText(ValnonorSDKAppService.roleInfo.getLevel() + "级/" + ValnonorSDKAppService.roleInfo.getServerName());
        } else {
            rootLayout.findViewById(MResource.getIdByName(context, "id", "ll_role")).setVisibility(View.GONE);
        }


    }

    private LinearLayout couponMoreLayout;

    @Override
    public void onClick(View v) {
        // News rows 1 to 3 open the guide URLs at index 0, 1 and 2 of guideItems. A row is only
        // made visible once loadGuides has filled that position.
        if (v.getId() == newsLayout1.getId()) {
            openedViews.add(H5Window.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean clickOk) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }, guideItems.get(0).getUrl(), "资讯攻略"));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);


        }
        if (v.getId() == newsLayout2.getId()) {
            openedViews.add(H5Window.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean clickOk) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }, guideItems.get(1).getUrl(), "资讯攻略"));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);


        }
        if (v.getId() == newsLayout3.getId()) {
            openedViews.add(H5Window.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean clickOk) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }, guideItems.get(2).getUrl(), "资讯攻略"));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);


        }
        // The first navigation row opens ServerWindow as a child window.
        if (v.getId() == navLayout1.getId()) {
            openedViews.add(ServerWindow.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean clickOk) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);

        }
        // The coupon row opens CouponWindow; the row is only visible when couponSwitch is 1.
        if (v.getId() == couponLayout.getId()) {
            openedViews.add(CouponWindow.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean clickOk) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }
        if (v.getId() == rebateButton.getId()) {
            // The text expands only while collapsed and at four lines or more. For example, six
            // lines collapsed gives a limit of 100 lines and the label "收起". Any other state
            // clamps the text back to four lines.
            if (!rebateExpanded && rebateText.getLineCount() >= 4) {
                rebateText.setMaxLines(100);//不限行数
                rebateExpanded = true;
                rebateButton.setText("收起");
                arrowIcon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_jiantou_top"));
            } else {
                rebateText.setMaxLines(4);
                rebateExpanded = false;
                rebateButton.setText("查看所有福利");
                arrowIcon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_jiantou_button"));
            }
        }

        if (v.getId() == changePasswordLayout.getId()) {
            // Changing the password needs a bound phone, using the flag from the last successful
            // user-info load; without one a toast is shown.
            if (isPhoneBound) {
                AlertDialog changePasswordDialog = new ChangePasswordDialog(context);
                changePasswordDialog.show();
                changePasswordDialog.setCanceledOnTouchOutside(false);
                changePasswordDialog.setCancelable(false);
                // The focus flags are cleared after show, as for the float-close dialog, so the
                // password fields can take keyboard input.
                changePasswordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            } else {
                Toast.makeText(context, "未绑定手机无法修改密码", Toast.LENGTH_SHORT).show();
            }
        }
        // Copies the game name and account to the clipboard, and only once main info has loaded.
        if (v.getId() == copyButton.getId() && mainData != null) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            String copyString = "游戏名：" + mainData.getC().getGinfo().getGamename() +
                    "\n账号：" + ValnonorSDKAppService.userInfo.username;
            // The three role lines are appended only when role info is known.
            if (ValnonorSDKAppService.roleInfo != null) {
                copyString = copyString + "\n角色名：" + ValnonorSDKAppService.roleInfo.getName()
                        + "\n角色等级：" + ValnonorSDKAppService.roleInfo.getLevel()
                        + "\n角色区服：" + ValnonorSDKAppService.roleInfo.getServerName();
            }
            ClipData clip = ClipData.newPlainText("text", copyString);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
        }
        // The second navigation row opens SettingsView as a child window.
        if (v.getId() == navLayout2.getId()) {
            openedViews.add(SettingsView.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean clickOk) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);

        }
        // The third navigation row opens DealWindow as a child window.
        if (v.getId() == navLayout3.getId()) {
            openedViews.add(DealWindow.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean clickOk) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }
        // The fourth navigation row opens CustomerServiceWindow as a child window.
        if (v.getId() == navLayout4.getId()) {
            openedViews.add(CustomerServiceWindow.createView(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean clickOk) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);

        }
        // The more-guides button opens GongLueWindow as a child window.
        if (v.getId() == newsMoreButton.getId()) {
            openedViews.add(GongLueWindow.createView(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean clickOk) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }

        // Opens the charge screen and passes the avatar URL, or null before main info has loaded.
        if (v.getId() == couponMoreLayout.getId()) {
            Intent intent = new Intent(context, PtbChargeActivity.class);
            intent.putExtra("headimage", mainData == null ? null : mainData.getC().getUinfo().getAvatar());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }

        if (v.getId() == trumpetLayout.getId()) {
            openedViews.add(TrumpetWindow.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean clickOk) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }

        // When the message window closes, loadUserInfo runs again so the unread dot reflects
        // messages read in that window.
        if (v.getId() == messageLayout.getId()) {
            openedViews.add(MessageWindow.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean clickOk) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                    loadUserInfo();
                }
            }));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }
        if (v.getId() == switchAccountText.getId()) {
            // The logout callback is fired once with the current username and then cleared, so a
            // later switch does not fire it again.
            if (FloatWindowManager.logoutCallback != null) {
                LogoutcallBack logoutcallBack = new LogoutcallBack();
                logoutcallBack.username = ValnonorSDKAppService.userInfo.username;
                FloatWindowManager.logoutCallback.logoutSuccess(logoutcallBack);
                FloatWindowManager.logoutCallback = null;
            }
            // The switch-account and login flags are set before FloatWindowManager.logout runs.
            ValnonorSDKAppService.isSwitchAccount = true;
            ValnonorSDKAppService.isLogin = false;
            FloatWindowManager.logout();
        }
        // Opens the activity post URL from main info, and only once that info has loaded.
        if (v.getId() == activityLayout.getId() && mainData != null) {
            openedViews.add(H5Window.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean clickOk) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }, mainData.getC().getPost().getUrl(), "活动详情"));

            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }
        // Passes a bundle whose actionId is 6 to ImageLoader.openActivity.
        if (v.getId() == rebateText1.getId()) {
            Bundle bundle = new Bundle();
            bundle.putInt("actionId", 6);
            ImageLoader.openActivity(context, bundle);
        }
        // Opens the personal centre with a URL signed by buildUrl, so the page receives a fresh
        // logintime and sign on every click.
        if (v.getId() == avatarImage.getId()) {
            //个人中心
            Intent intent = new Intent(context, FloatWebActivity.class);
            intent.putExtra("url", buildUrl(UConstants.URL_Float_USER));
            intent.putExtra("title", "个人中心");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // The same charge screen as the more-coupons row, opened from the coin text.
        if (v.getId() == platformCoinText.getId()) {
            Intent intent = new Intent(context, PtbChargeActivity.class);
            intent.putExtra("headimage", mainData == null ? null : mainData.getC().getUinfo().getAvatar());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Tracks whether the rebate text is expanded. It starts collapsed and switches together with
     * the button label and the arrow icon.
     */
    private boolean rebateExpanded = false;

    /**
     * Handed to FloatCloseDialog. The implementation in this class turns the float window off in
     * onConfirm.
     */
    public interface ConfirmCallback {
        void onConfirm();
    }

}
