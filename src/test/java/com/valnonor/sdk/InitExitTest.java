/*
 * Each test resets state with SdkTestSupport.freshStart, records notifier messages in events,
 * finds dialogs with ShadowDialog.getLatestDialog and presses views by resource name. Outcomes
 * that follow a server request are awaited with waitFor; the first test also follows the privacy
 * link into FloatWebActivity and repeats init to show that consent persists.
 */
package com.valnonor.sdk;

import static com.valnonor.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.quicksdk.apiadapter.mangtunew.SdkAdapter;
import com.valnonor.sdk.dialog.ExitDialog;
import com.valnonor.sdk.dialog.PrivacyDialog;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Init through the privacy consent, and exit, as QuickSDK runs them through the channel adapter. */
@RunWith(RobolectricTestRunner.class)
public class InitExitTest {
    private List<String> events;

    @Before
    public void setUp() {
        SdkTestSupport.freshStart();
        events = QuickSdkEvents.listen();
    }

    private static void click(Dialog dialog, String idName) {
        // A missing id name resolves to 0, findViewById returns null and the click throws
        // NullPointerException.
        dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", idName)).performClick();
    }

    @Test
    public void firstRunShowsPrivacyAndItsPageThenConsentInitsAndNextStartSkipsTheDialog() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkAdapter.getInstance().init(game);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog && privacy.isShowing());
        TextView text = privacy.findViewById(MResource.getIdByName(game, "id", "detailes"));
        assertTrue(text.getText().toString().contains("《用户隐私协议》"));
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        // The first link span in the text was clicked above; the page it started is taken here as
        // an intent.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Building the activity from that intent runs onCreate, so the WebView has already been
        // given the url.
        FloatWebActivity web = Robolectric.buildActivity(FloatWebActivity.class, page).setup().get();
        WebView webView = web.findViewById(MResource.getIdByName(web, "id", "web_view"));
        assertEquals(UConstants.URL_USER_AGREMENT, shadowOf(webView).getLastLoadedUrl());
        // The test expects back to finish the page, as there is no history to go back through.
        web.findViewById(MResource.getIdByName(web, "id", "web_back")).performClick();
        assertTrue(web.isFinishing());
        // Pressing close is the consent that lets init proceed.
        click(privacy, "close");
        waitFor(() -> events.contains("init ok"));
        assertFalse(privacy.isShowing());

        // the next start of the game: consent is kept, no dialog
        SdkTestSupport.setStatic(ValnonorSDKManager.class, "instance", null);
        SdkAdapter.isInitSucc = false;
        // Cleared so waitFor sees only the second init's message.
        events.clear();
        SdkAdapter.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        waitFor(() -> events.contains("init ok"));
        // The latest dialog is still the first one, so the second init showed none.
        assertEquals(privacy, ShadowDialog.getLatestDialog());
    }

    @Test
    public void initWithoutServerReportsTheFailure() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkAdapter.getInstance().init(game);
        // Set after the dialog opens but before consent, so the request that follows goes to port
        // 1, where nothing is expected to listen.
        UConstants.init("http://127.0.0.1:1");
        click(ShadowDialog.getLatestDialog(), "close");
        waitFor(() -> !events.isEmpty());
        // get(0) requires the failure to be the first message, not just present.
        assertEquals("init failed 初始化失败，无法连接服务器", events.get(0));
    }

    @Test
    public void exitDialogCancelKeepsTheGameAndConfirmReachesTheExitNotifier() {
        Activity game = SdkTestSupport.initialized();
        SdkAdapter.getInstance().exit(game);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog && exit.isShowing());
        click(exit, "exit_cancel");
        assertFalse(exit.isShowing());
        // Cancel must close the dialog without sending the exit message.
        assertFalse(events.contains("exit ok"));

        // A second exit call shows a new dialog, found again as the latest.
        SdkAdapter.getInstance().exit(game);
        click(ShadowDialog.getLatestDialog(), "exit_confirm");
        assertTrue(events.contains("exit ok"));
    }
}
