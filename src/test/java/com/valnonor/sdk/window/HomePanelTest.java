/*
 * Robolectric tests that drive the SDK's float panel the way a player would. Each test logs in
 * through SdkTestSupport and taps the ball, which is the newest window. It takes the window added
 * after the tap as the panel and waits for its user name, the sign that the main info has arrived.
 * It then clicks rows by resource name and checks texts, toasts, dialogs, started intents and
 * static flags on HomePanel and ValnonorSDKAppService. Replies arrive asynchronously, so results
 * are awaited by polling with SdkTestSupport.waitFor or by advancing the paused main looper.
 */
package com.valnonor.sdk.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.valnonor.sdk.SdkTestSupport.PASSWORD;
import static com.valnonor.sdk.SdkTestSupport.USER;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quicksdk.apiadapter.mangtunew.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.valnonor.sdk.SdkTestSupport;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.SystemMessageResult;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.PtbChargeActivity;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The float panel opened from the ball after login, and what its rows do. */
@RunWith(RobolectricTestRunner.class)
public class HomePanelTest {
    /**
     * Set by open or loggedIn; find resolves every id against this activity, so it must be set
     * before any helper that looks up a view.
     */
    Activity activity;
    /**
     * The window that was on top right after the ball was tapped; later checks compare top()
     * against it to see whether another window still covers it.
     */
    View panel;

    @Before
    public void setUp() {
        // Runs before every test so that each one starts from SdkTestSupport's start state instead
        // of what an earlier test left behind.
        SdkTestSupport.freshStart();
    }

    /**
     * Lists the views added through the context's window manager, read from its Robolectric
     * shadow.
     */
    static List<View> windows(Context context) {
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /**
     * Takes the last entry, so after the ball is tapped the panel comes back, and after a row
     * opens a window that window comes back; an empty list throws IndexOutOfBoundsException.
     */
    View top() {
        List<View> views = windows(activity);
        return views.get(views.size() - 1);
    }

    /**
     * The id is looked up by name in the "id" resources. The caller's target type decides the
     * cast, so a wrong type fails with ClassCastException at the call site, and an id missing from
     * the view tree gives null.
     */
    @SuppressWarnings("unchecked")
    <T extends View> T find(View root, String id) {
        return (T) root.findViewById(MResource.getIdByName(activity, "id", id));
    }

    String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    void click(View root, String id) {
        find(root, id).performClick();
    }

    /**
     * Moves the paused main looper's clock ahead by ms and runs the posts that fall due, for
     * example the 600 ms waits that follow closing a window.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Compares only the latest toast, so it keeps polling until that toast shows this exact text.
     */
    static void waitToast(String text) {
        SdkTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Login, then a tap on the float ball; returns once the main info has come in. */
    View open(String user, String password) {
        activity = SdkTestSupport.loggedIn(user, password);
        return openFromBall();
    }

    View openFromBall() {
        // After login the ball is the top window; its click adds the panel, which becomes the new
        // top.
        top().performClick();
        panel = top();
        // The user name stays empty until the main info reply is bound, so a non-empty name is the
        // signal to continue.
        SdkTestSupport.waitFor(() -> text(panel, "main_user").length() > 0);
        return panel;
    }

    /**
     * Each call takes the next recorded start off the application's queue, so calls must follow
     * the order of the clicks; it gives null when nothing was started.
     */
    Intent nextActivity() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void panelShowsTheMainInfoOfTheUser() {
        activity = SdkTestSupport.loggedIn();
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleID("r1");
        role.setGameRoleName("剑客");
        role.setGameRoleLevel("30");
        role.setServerID("s1");
        role.setServerName("S1 星河1服");
        // The role is reported before the panel opens, so the role row is filled on open: level
        // "30" and server "S1 星河1服" are joined as "30级/S1 星河1服".
        UserAdapter.getInstance().setGameRoleInfo(activity, role, false);
        openFromBall();
        assertEquals("玩家小明", text(panel, "main_user"));
        assertEquals("平台币 ：100个", text(panel, "main_ttb"));
        assertEquals("金币 ：50个", text(panel, "tv_gold"));
        assertEquals(View.VISIBLE, find(panel, "iv_message_point").getVisibility());
        assertEquals("未绑定", text(panel, "id_card_text"));
        assertEquals("新服开启，登录即送豪华礼包", text(panel, "main_activity"));
        assertTrue(text(panel, "main_fanli").startsWith("单日充值满100元返10%平台币"));
        assertEquals(View.VISIBLE, find(panel, "main_fanli_button").getVisibility()); // five lines
        // Each click toggles the label between collapse and show-all, so two clicks bring back the
        // first label.
        click(panel, "main_fanli_button");
        assertEquals("收起", text(panel, "main_fanli_button"));
        click(panel, "main_fanli_button");
        assertEquals("查看所有福利", text(panel, "main_fanli_button"));
        assertEquals(View.VISIBLE, find(panel, "ll_role").getVisibility());
        assertEquals("剑客", text(panel, "tv_role_name"));
        assertEquals("30级/S1 星河1服", text(panel, "tv_role_extra"));
        // the stand-in's init sets coupon_switch 1 and float_setting 1
        assertEquals(View.VISIBLE, find(panel, "coupon_lin").getVisibility());
        assertEquals(View.VISIBLE, find(panel, "lin_show_float").getVisibility());
        // The guide rows fill in after the main info, so the test waits for the third row before
        // reading its title and tag.
        SdkTestSupport.waitFor(() -> find(panel, "main_li_3").getVisibility() == View.VISIBLE);
        assertEquals("星河传说攻略第1期", text(panel, "main_gonglue1"));
        assertEquals("活动", text(panel, "main_li3_tag"));
        // Waits until the picture has loaded into a BitmapDrawable.
        SdkTestSupport.waitFor(() -> ((ImageView) find(panel, "image_5")).getDrawable() instanceof BitmapDrawable);
        assertFalse(((ImageView) find(panel, "main_coin")).getDrawable() instanceof BitmapDrawable); // no avatar url
    }

    @Test
    public void identifyTurnsThePanelToBound() {
        open(USER, PASSWORD);
        // Opens the identify window on top of the panel.
        click(panel, "real_name_lin");
        View w = top();
        // An empty name, then an empty id number, each stop at a toast before any request is sent.
        click(w, "btn_in");
        assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) find(w, "et_username")).setText("张三");
        click(w, "btn_in");
        assertEquals("请填写身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) find(w, "et_identify")).setText("110101199001011234");
        click(w, "btn_in");
        // The button text changes on success; the 600 ms idle that follows lets the window close
        // so the panel is on top again.
        SdkTestSupport.waitFor(() -> text(w, "btn_in").equals("认证成功"));
        idle(600);

        assertSame(panel, top());
        assertEquals("已绑定", text(panel, "id_card_text"));
        // Bound shows in three places: the panel label, the static flag, and the id_card "1" in
        // the main info that ApiClient holds.
        assertTrue(HomePanel.isAuthenticated);
        assertEquals("1", ApiClient.getInstance(activity).getMainInfo().getC().getUinfo().getId_card());

        click(panel, "switch_text");   // to an account not yet identified, which can identify
        // Runs the pending posts so the login dialog is showing before its views are read.
        idle(0);
        View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(login, "login_account")).setText("test002");
        ((EditText) find(login, "login_password")).setText("654321");
        click(login, "login_submit");
        SdkTestSupport.waitFor(() -> ValnonorSDKAppService.isLogin);
        // Reopens for the new account; identify should still open its form with the id field
        // there.
        openFromBall();
        click(panel, "real_name_lin");
        assertNotNull(find(top(), "et_identify"));
    }

    @Test
    public void changePasswordWithTheSmsCode() {
        open(USER, PASSWORD);
        click(panel, "change_password_lin");
        // The dialog is kept so that the test can check after the change that it has closed and
        // that its code button has recovered.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View d = dialog.getWindow().getDecorView();
        click(d, "btn_get_identifycode");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) find(d, "et_phone")).setText("13800000001");
        click(d, "btn_get_identifycode");
        waitToast("获取成功请查收短信");
        // The code button stays disabled while its countdown runs.
        assertFalse(find(d, "btn_get_identifycode").isEnabled());
        click(d, "btn_in");
        assertEquals("请输入手机的验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) find(d, "et_yzm")).setText(com.valnonor.stub.PlatformServer.lastSmsCode("13800000001"));
        ((EditText) find(d, "et_password")).setText("abc789");
        click(d, "btn_in");
        waitToast("修改成功");

        assertFalse(dialog.isShowing());
        // A login with the new password returns "1" in getA, which shows that the change reached
        // the server.
        assertEquals("1", ApiClient.getInstance(activity).login("test001", "abc789").getA());
        // Idling 61 s runs past the countdown, after which the button is enabled again and shows
        // its first label.
        idle(61000);
        assertTrue(find(d, "btn_get_identifycode").isEnabled());
        assertEquals("获取验证码", text(d, "btn_get_identifycode"));
    }

    @Test
    public void changePasswordNeedsABoundPhone() {
        // test002 has no bound phone, so the row answers with a toast.
        open("test002", "654321");
        click(panel, "change_password_lin");
        assertEquals("未绑定手机无法修改密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trumpetRenamedThroughNicknameDialog() {
        open(USER, PASSWORD);
        click(panel, "trumpet_lin");
        View w = top();
        ListView list = find(w, "trumpet_list");
        // Two trumpets load; row 0 is the current one (trumpet_now visible) and row 1 is not.
        SdkTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小号一", text(row, "trumpet_name"));
        assertEquals(View.VISIBLE, find(row, "trumpet_now").getVisibility());
        assertEquals(View.GONE, find(list.getAdapter().getView(1, null, list), "trumpet_now").getVisibility());

        // The nickname dialog refuses an empty name with a toast before any request.
        click(row, "change_nickname");
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(d, "btn_in");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) find(d, "et_nick")).setText("主力号");
        click(d, "btn_in");
        waitToast("修改成功");
        // The row already on screen shows the new name, and a row built fresh from the adapter
        // shows it too, so the list's data was changed as well.
        assertEquals("主力号", text(row, "trumpet_name"));
        row = list.getAdapter().getView(0, null, list);   // drawn again from the list's data
        assertEquals("主力号", text(row, "trumpet_name"));
        assertEquals(View.VISIBLE, find(row, "trumpet_now").getVisibility());
        // ApiClient's trumpet list holds the new nickname as well.
        assertEquals("主力号", ApiClient.getInstance(activity).getTrumpetList().getC().get(0).getNickname());
    }

    @Test
    public void messagesPageByPageAndReadingClearsTheDot() throws Exception {
        open(USER, PASSWORD);
        click(panel, "message_lin");
        View w = top();
        ListView list = find(w, "list");
        SdkTestSupport.waitFor(() -> list.getAdapter().getCount() == 10);
        // Reads AbsListView's private listener field so the test can call the list's scroll
        // listener directly instead of scrolling the list.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(list);
        // first 0 plus 10 visible equals the 10 rows, which is the bottom; state 0 is idle, and
        // together they ask for the next page, which brings the count from 10 to 12.
        scroll.onScroll(list, 0, 10, 10);      // to the bottom, then at rest: the next page
        scroll.onScrollStateChanged(list, 0);
        SdkTestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
        // The scroll is repeated inside the poll until the empty third page answers with its
        // toast: 2 plus 10 visible equals the 12 rows, the bottom again.
        SdkTestSupport.waitFor(() -> {                 // page 3 is empty: then only a toast
            scroll.onScroll(list, 2, 10, 12);
            scroll.onScrollStateChanged(list, 0);
            return "沒有更多数据".equals(ShadowToast.getTextOfLatestToast());
        });
        // The empty page adds no rows.
        assertEquals(12, list.getAdapter().getCount());

        // Opens each unread row (view_p visible); the test expects three of them.
        int read = 0;
        for (int i = 0; i < 12; i++) {
            if (find(list.getAdapter().getView(i, null, list), "view_p").getVisibility() == View.VISIBLE) {
                // Clicks position i with no view; the id passed is also i.
                list.performItemClick(null, i, i);
                View h5 = top();
                // The message opens in the H5 window under its own title.
                assertEquals(((SystemMessageResult.CBean) list.getAdapter().getItem(i)).getTitle(), text(h5, "tv_charge_title"));
                click(h5, "iv_cancel");
                idle(600);
                final int row = i;
                SdkTestSupport.waitFor(() -> find(list.getAdapter().getView(row, null, list), "view_p").getVisibility() == View.GONE);
                read++;
            }
        }
        assertEquals(3, read);
        // The panel's dot stays until the message window is closed.
        assertEquals(View.VISIBLE, find(panel, "iv_message_point").getVisibility());
        click(w, "close");
        idle(600);
        SdkTestSupport.waitFor(() -> find(panel, "iv_message_point").getVisibility() == View.GONE);
    }

    @Test
    public void customerServiceLoadsTheSignedPageAndCancelsTheAccount() {
        open(USER, PASSWORD);
        click(panel, "valnonor_re5");
        View w = top();
        String url = shadowOf((WebView) find(w, "kefu_webview")).getLastLoadedUrl();
        // The service page is signed: gameid, username and logintime come first, then sign and
        // device=android last. The value of sign is not checked.
        assertTrue(url, url.startsWith(UConstants.WEBVIEW_KEFU + "?gameid=1001&username=test001&logintime="));
        assertTrue(url, url.contains("&sign=") && url.endsWith("&device=android"));

        click(w, "fragment_kefu_feedback");
        // Robolectric only records started activities, so the test builds CancellationActivity
        // itself from the captured intent.
        Intent intent = nextActivity();
        com.valnonor.sdk.ui.CancellationActivity c = org.robolectric.Robolectric
                .buildActivity(com.valnonor.sdk.ui.CancellationActivity.class, intent).setup().get();
        // The prompt names the account carried in the intent.
        assertEquals("输入test001的账号密码。", ((TextView) c.findViewById(MResource.getIdByName(c, "id", "username"))).getText().toString());
        c.findViewById(MResource.getIdByName(c, "id", "sumbit")).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(MResource.getIdByName(c, "id", "psw"))).setText(PASSWORD);
        c.findViewById(MResource.getIdByName(c, "id", "sumbit")).performClick();
        waitToast("已提交请等待审核");
        assertTrue(c.isFinishing());
    }

    @Test
    public void activityAndGuidesOpenInH5Window() {
        open(USER, PASSWORD);
        click(panel, "mian_re_huodong");
        View h5 = top();
        assertEquals("活动详情", text(h5, "tv_charge_title"));
        WebView web = find(h5, "wv_content");
        assertEquals(UConstants.BASE_URL + "/page/activity", shadowOf(web).getLastLoadedUrl());
        // The page's client takes over tel: links and returns true, and it starts an ACTION_DIAL
        // intent with the same URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000001234"));
        Intent dial = nextActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000001234", dial.getDataString());
        click(h5, "iv_cancel");
        idle(600);
        assertSame(panel, top());

        // The second guide row appears only once the guides have loaded; it opens the guide with
        // id 2.
        SdkTestSupport.waitFor(() -> find(panel, "main_li_2").getVisibility() == View.VISIBLE);
        click(panel, "main_li_2");
        assertEquals("资讯攻略", text(top(), "tv_charge_title"));
        assertEquals(UConstants.BASE_URL + "/page/guide?id=2", shadowOf((WebView) find(top(), "wv_content")).getLastLoadedUrl());
    }

    @Test
    public void linksCopyAndSwitches() {
        activity = SdkTestSupport.loggedIn();
        top().performClick();
        panel = top();
        // before the main info is in: recharge opens, copy and the activity wait for it
        click(panel, "main_ttb");
        // Recharge does not wait for the main info; it starts PtbChargeActivity right away.
        assertEquals(PtbChargeActivity.class.getName(), nextActivity().getComponent().getClassName());
        click(panel, "copy_user");
        click(panel, "mian_re_huodong");
        // Copy and the activity leave no window open before the info arrives, so the panel stays
        // on top.
        assertSame(panel, top());
        SdkTestSupport.waitFor(() -> text(panel, "main_user").length() > 0);

        click(panel, "main_coin");
        Intent intent = nextActivity();
        assertEquals(FloatWebActivity.class.getName(), intent.getComponent().getClassName());
        // The user page URL carries the game id and user name.
        assertTrue(intent.getStringExtra("url").startsWith(UConstants.URL_Float_USER + "?gameid=1001&username=test001"));
        click(panel, "agreement");
        assertEquals(UConstants.URL_USER_AGREMENT, nextActivity().getStringExtra("url"));
        click(panel, "main_fanli_text1");
        assertEquals(UConstants.URL_FANLI + "?gameid=1001", nextActivity().getStringExtra("url"));

        click(panel, "copy_user");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text has two lines: the game name, then the account.
        assertEquals("游戏名：星河传说\n账号：test001", cm.getPrimaryClip().getItemAt(0).getText().toString());

        click(panel, "quick_open_close");
        // The default of true means this passes only if the switch has stored false under
        // isquicklogin.
        assertFalse(activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isquicklogin", true));

        int before = windows(activity).size();   // the ball hides while the panel shows
        click(panel, "float_open_close");
        // Turning the ball off asks for confirmation first.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "btn_in");
        assertFalse(ValnonorSDKAppService.floatEnabled);
        click(panel, "close");
        idle(600);
        // Closing the panel clears its static instance.
        assertEquals(null, HomePanel.instance);
        assertEquals(before - 1, windows(activity).size());   // panel gone, the ball does not come back
    }

    @Test
    @Config(qualifiers = "land")
    public void sideAndBallSwitchesHoldAfterReopening() {
        open(USER, PASSWORD);
        assertEquals(View.VISIBLE, find(panel, "lin_show_direction").getVisibility());
        click(panel, "show_direction");
        // The side switch moves the ball to the right, and the panel's window gravity follows as
        // RIGHT|TOP.
        assertFalse(HomePanel.floatOnLeft);
        assertEquals(Gravity.RIGHT | Gravity.TOP, ((WindowManager.LayoutParams) panel.getLayoutParams()).gravity);
        click(panel, "float_open_close");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "btn_in");
        click(panel, "close");
        idle(600);

        int before = windows(activity).size();
        // Per the test, a later login adds the ball back even though it was switched off.
        UserAdapter.getInstance().login(activity);   // a later login shows the ball again
        SdkTestSupport.waitFor(() -> windows(activity).size() > before);
        openFromBall();
        // After reopening, the side and ball settings are still in force: gravity stays RIGHT|TOP
        // and both switch icons show the closed drawable.
        assertEquals(Gravity.RIGHT | Gravity.TOP, ((WindowManager.LayoutParams) panel.getLayoutParams()).gravity);
        assertEquals(icon("valnonor_safe_close"), icon(panel, "show_direction"));
        assertEquals(icon("valnonor_safe_close"), icon(panel, "float_open_close"));
        // Turning the ball back on needs no confirmation; it takes effect at once and shows the
        // open icon.
        click(panel, "float_open_close");
        assertTrue(ValnonorSDKAppService.floatEnabled);
        assertEquals(icon("valnonor_safe_open"), icon(panel, "float_open_close"));
    }

    /**
     * Gives the resource id of a drawable by its name, to compare with what an ImageView shows.
     */
    int icon(String drawable) {
        return MResource.getIdByName(activity, "drawable", drawable);
    }

    /**
     * Robolectric's shadow remembers which resource id created the drawable, so icons can be
     * compared by id.
     */
    int icon(View root, String id) {
        return shadowOf(((ImageView) find(root, id)).getDrawable()).getCreatedFromResId();
    }
}
