/*
 * Exercises the panel's content windows (servers, gifts, deals, guide and coupons), each built by
 * its static create method, against PlatformServer with the user that setUp logged in. Lists fill
 * from background requests, so tests wait on adapter counts. waitForRequests instead queues a
 * marker on AsyncTask.SERIAL_EXECUTOR, which runs after the requests queued before it. Paging is
 * started by scrollToEnd, which calls the list's own scroll listener as a finger would. Several
 * tests switch tabs before a reply arrives and check that only the last tab's rows show.
 */
package com.valnonor.sdk.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.SdkTestSupport;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The float panel's content windows, each created as HomePanel creates it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentWindowsTest {
    Activity activity;
    /**
     * Callback given to every window; it ignores its argument because these tests never close a
     * window.
     */
    final HamePageMessage closed = clickOk -> { };

    @Before
    public void setUp() {
        SdkTestSupport.freshStart();
        activity = SdkTestSupport.loggedIn();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T find(View root, String id) {
        // Ids are resolved by name through MResource with the activity's context.
        return (T) root.findViewById(MResource.getIdByName(activity, "id", id));
    }

    String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    static View row(ListView list, int i) {
        // Builds a new row view from the adapter, so it shows the adapter's current data rather
        // than a row on screen.
        return list.getAdapter().getView(i, null, list);
    }

    static void waitCount(ListView list, int n) {
        SdkTestSupport.waitFor(() -> list.getAdapter().getCount() == n);
    }

    /** Returns once the requests started so far have ended and their results are in (they run one after another). */
    static void waitForRequests() {
        AtomicBoolean ran = new AtomicBoolean();
        // The serial executor runs tasks in the order they were queued, so the marker runs only
        // after every earlier request.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
        SdkTestSupport.waitFor(ran::get);
        // After the marker, idle delivers the results that the requests posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls to the last row and stops there, as the finger does. */
    static void scrollToEnd(ListView list) throws Exception {
        // The listener is read from the private field, because the window sets its own listener on
        // the list.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(list);
        int n = list.getAdapter().getCount();
        // First visible 0, visible count n, total n: the listener is told the last row is on
        // screen.
        l.onScroll(list, 0, n, n);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void serversByTabPageByPageWithEndMarker() throws Exception {
        View root = ServerWindow.create(activity, closed);
        ListView list = find(root, "sever_list");
        // The first tab lists four servers. The first row shows item_server_li1 and the last row,
        // row 3, hides it.
        waitCount(list, 4);
        assertEquals(View.VISIBLE, find(row(list, 0), "item_server_li1").getVisibility());
        assertEquals(View.GONE, find(row(list, 3), "item_server_li1").getVisibility());

        find(root, "Already_text").performClick();
        waitCount(list, 10);
        assertEquals("S1 星河1服", text(row(list, 0), "item_server_number"));
        scrollToEnd(list);
        // Scrolling to the end loads page 2 and brings the list to 13 rows, and the last row again
        // hides item_server_li1.
        waitCount(list, 13);
        assertEquals(View.GONE, find(row(list, 12), "item_server_li1").getVisibility());

        // a tab left before its rows came in: only the last tab's rows show
        find(root, "soon_text").performClick();
        find(root, "Already_text").performClick();
        waitForRequests();
        // Switching away and back before the reply leaves ten rows of the Already tab, not rows of
        // both tabs.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("S1 星河1服", text(row(list, 0), "item_server_number"));
    }

    @Test
    public void giftsByTabAndReceivingShowsCode() {
        View root = SettingsView.create(activity, closed);
        ListView list = find(root, "gift_list");
        waitCount(list, 10);
        assertEquals("新手礼包1", text(row(list, 0), "item_gift_name"));

        // Tab three is left before its rows come in.
        find(root, "tv_3").performClick();   // left before its rows come in: only tab two's rows show
        find(root, "tv_2").performClick();
        waitForRequests();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("VIP礼包1", text(row(list, 0), "item_gift_name"));
        assertEquals("点击领取", text(row(list, 0), "item_gift_fuzhi"));
        find(row(list, 0), "item_gift_fuzhi").performClick();
        // After receiving, the list reloads; the wait ends when row 0 has a code view again.
        SdkTestSupport.waitFor(() -> list.getAdapter().getCount() == 10
                && find(row(list, 0), "item_gift_number") != null);
        String code = text(row(list, 0), "item_gift_number");
        assertTrue(code, code.startsWith("VN101"));

        // A second tap on a received gift copies its code to the clipboard rather than receiving
        // it again.
        find(row(list, 0), "item_gift_fuzhi").performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());

        find(root, "tv_3").performClick();
        SdkTestSupport.waitFor(() -> list.getAdapter().getCount() == 10
                && text(row(list, 0), "item_gift_name").equals("金币礼包1"));
        // No server listens on port 1, so the redeem gets no reply.
        UConstants.BASE_URL = "http://127.0.0.1:1";   // no server there: the redeem gets no reply
        find(row(list, 0), "item_gift_fuzhi").performClick();
        waitForRequests();
        // A redeem with no reply leaves the button label as it was.
        assertEquals("点击兑换", text(row(list, 0), "item_gift_fuzhi"));
    }

    @Test
    public void lastGiftTakenByAnotherPlayerIsSoldOut() throws Exception {
        ValnonorUserInfo me = ValnonorSDKAppService.userInfo;
        ValnonorUserInfo other = new ValnonorUserInfo();
        other.username = "test002";
        // The other user is put in place before the window is created, so its requests name that
        // user.
        ValnonorSDKAppService.userInfo = other;
        View root = SettingsView.create(activity, closed);
        ListView list = find(root, "gift_list");
        waitCount(list, 10);
        scrollToEnd(list);
        waitCount(list, 11);
        // Row 10 is the only one of gift 011 on page 2.
        find(row(list, 10), "item_gift_fuzhi").performClick(); // the only one of gift 011
        // After a receive the list starts again from page 1, ten rows.
        waitCount(list, 10);
        // after a receive the list starts again at page 1, and scrolling still reaches page 2
        Thread.sleep(2100); // the list takes one page load per two seconds
        scrollToEnd(list);
        waitCount(list, 11);
        assertTrue(text(row(list, 10), "item_gift_number").startsWith("VN011"));

        ValnonorSDKAppService.userInfo = me;
        root = SettingsView.create(activity, closed);
        ListView mine = find(root, "gift_list");
        waitCount(mine, 10);
        scrollToEnd(mine);
        waitCount(mine, 11);
        TextView button = find(row(mine, 10), "item_gift_fuzhi");
        // For the first user, the gift the other user took shows as sold out with its button
        // disabled.
        assertEquals("已抢完", button.getText().toString());
        assertFalse(button.isEnabled());
        int toasts = ShadowToast.shownToastCount();
        button.performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // No new toast appears, because the disabled button sends no request.
        assertEquals(toasts, ShadowToast.shownToastCount()); // no request, so no "礼包已抢完" reply
    }

    @Test
    public void dealsWithDeviceIconsOpenTheTradePage() {
        View root = DealWindow.create(activity, closed);
        ListView list = find(root, "deal_list");
        waitCount(list, 10);
        View first = row(list, 0);
        assertEquals("10级满装账号", text(first, "item_title"));
        // Row 0 shows only the iOS icon and row 1 the Android icon.
        assertEquals(View.VISIBLE, find(first, "item_ios").getVisibility());
        assertEquals(View.GONE, find(first, "item_android").getVisibility());
        assertEquals(View.VISIBLE, find(row(list, 1), "item_android").getVisibility());

        list.performItemClick(first, 0, 0);
        // The trade page URL is URL_DEAL with the game id and the deal number as query parameters.
        String url = UConstants.URL_DEAL + "?gid=" + ValnonorSDKAppService.gameId + "&deal=";
        assertEquals(url + 1, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        find(root, "deal_re1").performClick();
        // deal_re1 on the window opens deal 2, and the item click on row 0 opens deal 1.
        assertEquals(url + 2, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void guideOpensInH5Window() throws Exception {
        // The panel is created first, as it would be when it opens the guide window.
        HomePanel.create(activity, closed);
        View root = GongLueWindow.createView(activity, closed);
        ListView list = find(root, "fragment_gonglue_list");
        waitCount(list, 10);
        View first = row(list, 0);
        assertEquals("星河传说攻略第1期", text(first, "item_gonglue"));
        list.performItemClick(first, 0, 0);
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = wm.getViews();
        // The item click adds a new window whose WebView loads that guide's page from
        // PlatformServer.
        WebView web = findWeb(windows.get(windows.size() - 1));
        assertEquals("http://127.0.0.1:18089/page/guide?id=1", shadowOf(web).getLastLoadedUrl());

        String server = UConstants.BASE_URL;
        UConstants.BASE_URL = "http://127.0.0.1:1";   // no server there: page 2 fails
        scrollToEnd(list);
        waitForRequests();
        // A failed page load shows the network error toast.
        assertEquals("网络错误，请稍后再试", ShadowToast.getTextOfLatestToast());
        UConstants.BASE_URL = server;
        scrollToEnd(list);                             // page 2 is asked for again
        // Once the address is restored, the same scroll asks for page 2 again and adds two rows to
        // the ten.
        waitCount(list, 12);
    }

    @Test
    public void receivedCouponMovesToMyCoupons() {
        View root = CouponWindow.create(activity, closed);
        ListView list = find(root, "coupon_list");
        waitCount(list, 3);
        list.performItemClick(row(list, 0), 0, 0);
        // The second click comes before the first reply. Both coupons are still received, leaving
        // one of the three in the list.
        list.performItemClick(row(list, 1), 1, 1);     // before the first reply
        waitCount(list, 1);
        assertEquals("满300减50代金券", text(row(list, 0), "discount_name"));

        View mine = CouponWindow2.create(activity);
        ListView myList = find(mine, "coupon_list");
        // The two received coupons show in the second coupon window.
        waitCount(myList, 2);
        assertEquals("满30减5代金券", text(row(myList, 0), "discount_name"));
    }

    static WebView findWeb(View v) {
        // Searches depth-first and returns the first WebView found, or null.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWeb(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
