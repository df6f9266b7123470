/*
 * Tests the platform-coin recharge screen PtbChargeActivity against PlatformServer: the balance
 * and coupon list, the empty-amount toast, order creation with the WaitConfirmationDialog, payment
 * confirmation and cancelling. openRecharge logs in, keeps the newest window as the float ball and
 * starts the activity with an avatar URL on loopback. It then waits until the coupon list, the
 * balance and the head image have all loaded. Tests pay through pay or payAndWait, and the
 * paid-order test uses advanceUntil to move the looper clock so the periodic order check fires.
 * closeWait dismisses any dialog still showing.
 */
package com.valnonor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.SdkTestSupport;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.WaitConfirmationDialog;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;
import com.valnonor.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PtbChargeActivityTest {
    private PtbChargeActivity activity;
    private Activity game;
    /**
     * Right after login the newest window is the float ball, and openRecharge relies on that
     * order.
     */
    private View ball;

    @Before
    public void openRecharge() {
        SdkTestSupport.freshStart();
        game = SdkTestSupport.loggedIn();
        ball = windows().get(windows().size() - 1);
        Intent intent = new Intent(game, PtbChargeActivity.class)
                .putExtra("headimage", "http://127.0.0.1:18089/img/avatar.png");
        activity = Robolectric.buildActivity(PtbChargeActivity.class, intent).setup().get();
        // Waits for all three background loads so no test races them. The image part only passes
        // once a bitmap has been set on the head view.
        SdkTestSupport.waitFor(() -> ((ListView) view(activity, "charge_deduction_list")).getAdapter() != null
                && text(activity, "charge_balance").contains("100")
                && ((ImageView) view(activity, "charge_head")).getDrawable() instanceof BitmapDrawable);
    }

    @After
    public void closeWait() {
        // Dismisses a dialog still showing, such as the wait dialog, so it does not stay open into
        // the next test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Test
    public void showsBalanceAndCouponsToldOfEmptyAmountAndPayOpensTheWait() {
        assertEquals("平台币余额：100个", text(activity, "charge_balance"));
        ListView list = (ListView) view(activity, "charge_deduction_list");
        // The server gives two coupons: row 0 is usable and its left marker selected, row 1 is
        // not.
        assertEquals(2, list.getAdapter().getCount());
        View available = list.getAdapter().getView(0, null, list);
        View unavailable = list.getAdapter().getView(1, null, list);
        assertEquals("可用", text(available, "deduction_use"));
        assertTrue(view(available, "valnonor_deduction_left").isSelected());
        assertEquals("不可用", text(unavailable, "deduction_use"));
        assertFalse(view(unavailable, "valnonor_deduction_left").isSelected());

        // Both an empty amount and "0" are refused with the same toast before any order exists, so
        // lastOrderId stays null.
        for (String amount : new String[] {"", "0"}) {
            pay(amount);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        }
        assertNull(PlatformServer.lastOrderId());

        // A valid amount creates an order on the server and opens the wait dialog.
        WaitConfirmationDialog dialog = payAndWait("10");
        assertNotNull(PlatformServer.lastOrderId());
        ImageView rocket = (ImageView) view(dialog.getWindow().getDecorView(), "wait_rocketImage");
        // The rocket's background animation is running while the dialog waits.
        assertTrue(((AnimationDrawable) rocket.getBackground()).isRunning());
    }

    @Test
    public void paidOrderShowsCreditedTextAndRaisesBalanceHereAndInThePanel() {
        // The tap adds the panel as the newest window, and its main_ttb shows the same balance.
        ball.performClick();   // the float ball opens the panel over the recharge screen
        View panel = windows().get(windows().size() - 1);
        SdkTestSupport.waitFor(() -> text(panel, "main_ttb").contains("100"));
        WaitConfirmationDialog dialog = payAndWait("10");
        View credited = view(dialog.getWindow().getDecorView(), "wait_daozhang_text");
        // The credited text stays hidden until the order is paid.
        assertEquals(View.GONE, credited.getVisibility());

        PlatformServer.markPaid(PlatformServer.lastOrderId());
        // Paying 10 on a balance of 100 must show 110 both here and in the panel. The flag set by
        // the order check must also reach 1.
        advanceUntil(() -> ValnonorSDKAppService.payStatus == 1 && credited.getVisibility() == View.VISIBLE
                && text(activity, "charge_balance").contains("110") && text(panel, "main_ttb").contains("110"));
        // The server's own main info agrees with the new balance.
        assertEquals("110", ApiClient.getInstance(activity).getMainInfo().getC().getUinfo().getMoney());
    }

    @Test
    public void cancelClosesTheWaitAndStopsAsking() throws InterruptedException {
        WaitConfirmationDialog dialog = payAndWait("10");
        view(dialog.getWindow().getDecorView(), "wait_cancle_text").performClick();
        // The real sleep lets the cancel work on other threads end, and idle then delivers it to
        // the main thread.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(ValnonorSDKAppService.waitDialogShowing);

        PlatformServer.markPaid(PlatformServer.lastOrderId());
        // About 1.5 s of real time with 50 ms sleeps gives up to about 30 rounds of 500 ms looper
        // time, up to about 15 s. That is enough for several 3 s checks, so payStatus staying 0
        // shows none of them ran after cancel.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertEquals(0, ValnonorSDKAppService.payStatus);
    }

    private List<View> windows() {
        // Robolectric's list of windows added to the game's WindowManager, newest last.
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void pay(String amount) {
        ((EditText) view(activity, "charge_money")).setText(amount);
        view(activity, "charge_pay").performClick();
    }

    private WaitConfirmationDialog payAndWait(String amount) {
        pay(amount);
        // The flag is set once the wait dialog shows, so the latest dialog is then the
        // WaitConfirmationDialog.
        SdkTestSupport.waitFor(() -> ValnonorSDKAppService.waitDialogShowing);
        WaitConfirmationDialog dialog = (WaitConfirmationDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Like SdkTestSupport.waitFor, but moves the clock on, so the 3 s order check comes round. */
    private static void advanceUntil(BooleanSupplier condition) {
        // Returns at once if the condition already holds. Each round moves the looper clock 500
        // ms, unlike idle(), which only runs work that is already due. The real sleep lets request
        // threads finish.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static View view(Object root, String id) {
        // A View root is searched directly, any other root is cast to PtbChargeActivity, and
        // anything else throws ClassCastException.
        View top = root instanceof View ? (View) root : ((PtbChargeActivity) root).getWindow().getDecorView();
        return top.findViewById(MResource.getIdByName(top.getContext(), "id", id));
    }

    private static String text(Object root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }
}
