/*
 * Drives the SDK's login flow through the channel adapter's UserAdapter, the way a game calls it,
 * and checks the results under Robolectric. Each test starts from SdkTestSupport.freshStart and
 * collects notifier callbacks in the list that QuickSdkEvents.listen returns. It then inspects the
 * shown dialog, the windows the SDK puts over the game and the userlogin database. Dialog tests
 * open LoginDialog through openLogin and fill it through submit, while the quick-login and
 * float-ball tests begin from SdkTestSupport.loggedIn. Requests end on background threads, so
 * assertions on events come after waitFor, which keeps idling the main looper.
 */
package com.valnonor.sdk;

import static com.valnonor.sdk.QuickSdkEvents.windowText;
import static com.valnonor.sdk.QuickSdkEvents.windowView;
import static com.valnonor.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quicksdk.apiadapter.mangtunew.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.valnonor.sdk.db.UserLoginDatabase;
import com.valnonor.sdk.dialog.LoginDialog;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.window.HomePanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** Login, the float ball, logout, switch account, role info and cancellation, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Live list that the notifiers write into; entries can arrive from other threads, so tests
     * only read it after a wait.
     */
    private List<String> all;

    @Before
    public void setUp() {
        // Static SDK state is cleared before listen installs new notifiers, so a user, panel or
        // callback left by an earlier test cannot leak into this one.
        SdkTestSupport.freshStart();
        all = QuickSdkEvents.listen();
    }

    /** What the login and logout notifiers got (init's report may come at any time). */
    private List<String> events() {
        // Builds a new snapshot on every call, so a lambda given to waitFor sees new entries on
        // each poll. Dropping init lines keeps indexes stable: get(0) is always the first login or
        // logout event.
        return all.stream().filter(e -> !e.startsWith("init")).collect(Collectors.toList());
    }

    /**
     * The id comes from the resource name at runtime through MResource. The generic return lets
     * callers assign the view without a cast, and a wrong type fails with ClassCastException at
     * that assignment.
     */
    private static <T extends android.view.View> T view(Dialog dialog, String idName) {
        return dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", idName));
    }

    private static LoginDialog openLogin(Activity game) {
        UserAdapter.getInstance().login(game);
        // Runs the work that login posted, so the dialog is showing before the type check.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails at once if login showed no LoginDialog, for example when quick login skipped it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    private static void submit(LoginDialog dialog, String user, String password) {
        ((EditText) view(dialog, "login_account")).setText(user);
        ((EditText) view(dialog, "login_password")).setText(password);
        // Both fields are set before the click because the click handler reads them.
        view(dialog, "login_submit").performClick();
    }

    @Test
    public void loginDialogTellsEmptyFieldsAndRefusalThenLogsInAndShowsTheBall() {
        Activity game = SdkTestSupport.initialized();
        LoginDialog dialog = openLogin(game);
        // Empty fields are refused locally with a toast and reach no notifier, so events() is
        // still empty when the next step waits for its first entry.
        submit(dialog, "", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());

        submit(dialog, SdkTestSupport.USER, "wrong");
        waitFor(() -> !events().isEmpty());
        // The refusal reaches the notifier as "login failed", followed by the server's code 0 and
        // its message.
        assertEquals("login failed code->0 msg->密码错误", events().get(0));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // After a refusal the dialog stays open, so the same dialog can be used for the retry.
        assertTrue(dialog.isShowing());

        submit(dialog, SdkTestSupport.USER, SdkTestSupport.PASSWORD);
        waitFor(() -> events().size() == 2);
        // The second event is the success. The token must be exactly 32 lowercase hex characters,
        // and the uid and name both come out as test001.
        assertTrue(events().get(1).matches("login test001 test001 [0-9a-f]{32}"));
        assertFalse(dialog.isShowing());
        // The trumpet name is taken from the login reply and stored on the shared user info.
        assertEquals("t1_test001", ValnonorSDKAppService.userInfo.trumpetusername);
        // After the login the float ball, whose text is the menu label, appears over the game.
        assertNotNull(windowText(game, "菜单"));
        // the account is remembered with its password encrypted, not as typed
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(game.getDatabasePath("userlogin.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor saved = db.rawQuery("select username, password from userlogin", null)) {
            // Exactly one saved row is read, the account that was just logged in.
            assertTrue(saved.moveToNext());
            assertEquals(SdkTestSupport.USER, saved.getString(0));
            // The stored value is also the assertion message, so a failure shows what was saved.
            // It fails if the value is empty or holds the typed password.
            assertFalse(saved.getString(1), saved.getString(1).isEmpty() || saved.getString(1).contains(SdkTestSupport.PASSWORD));
        }
        // The stored value turns back into the typed password through the key store that
        // freshStart installs.
        assertEquals(SdkTestSupport.PASSWORD, UserLoginDatabase.getInstance(game).getLastUser().password);
    }

    @Test
    public void savedAccountsComeBackFilledInAndCanBePickedAndRemoved() {
        Activity game = SdkTestSupport.initialized();
        UserLoginDatabase.getInstance(game).insertUser("test002", "654321", "1");
        // test001 is saved after test002 and is the account the dialog fills in.
        UserLoginDatabase.getInstance(game).insertUser("test001", "123456", "2");
        LoginDialog dialog = openLogin(game);
        assertEquals("test001", ((EditText) view(dialog, "login_account")).getText().toString());

        view(dialog, "login_more").performClick();
        LinearLayout list = view(dialog, "login_user_list");
        // One row per saved account. Row 0 is test001 (deleted further down) and row 1 is test002,
        // so the newest saved account is listed first.
        assertEquals(2, list.getChildCount());
        ((TextView) list.getChildAt(1).findViewById(MResource.getIdByName(game, "id", "login_item_name"))).performClick();
        assertEquals("test002", ((EditText) view(dialog, "login_account")).getText().toString());
        // Picking a row fills in both that account and its password.
        assertEquals("654321", ((EditText) view(dialog, "login_password")).getText().toString());

        view(dialog, "login_more").performClick();
        // Deleting row 0 (test001) removes it from the list and from the database.
        list.getChildAt(0).findViewById(MResource.getIdByName(game, "id", "login_item_delete")).performClick();
        assertEquals(1, list.getChildCount());
        assertFalse(UserLoginDatabase.getInstance(game).hasUser("test001"));
    }

    @Test
    public void quickLoginSkipsTheDialogAndSwitchAccountOpensIt() {
        // loggedIn saves the account and turns quick login on, so login completes without any
        // dialog.
        Activity game = SdkTestSupport.loggedIn();
        waitFor(() -> !events().isEmpty());
        assertTrue(events().get(0).startsWith("login test001 test001 "));
        assertNull(ShadowDialog.getLatestDialog());

        windowText(game, "菜单").performClick();
        windowText(game, "切换账号").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching account first reports a logout to the game and only then shows the login
        // dialog.
        assertEquals("logout ok", events().get(1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
        // The panel is gone, the ball is gone and the adapter no longer holds a user.
        assertNull(HomePanel.instance);
        assertNull(windowText(game, "菜单"));
        assertNull(UserAdapter.getInstance().getUserInfo(game));
    }

    @Test
    public void ballOpensThePanelWhichGivesTheBallBackOnCloseAndLogoutReachesTheNotifier() {
        Activity game = SdkTestSupport.loggedIn();
        // Tapping the ball replaces it with the panel.
        windowText(game, "菜单").performClick();
        assertNotNull(HomePanel.instance);
        assertNull(windowText(game, "菜单"));

        windowView(game, "close").performClick();
        // The extra tap lands during the slide-out animation and must not break closing. idleFor
        // then moves the looper clock 1 s so the animation finishes.
        windowView(game, "close").performClick();   // a second tap while the panel slides out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(HomePanel.instance);
        assertNotNull(windowText(game, "菜单"));

        // The check runs right after logout with no wait, so "logout ok" must reach the notifier
        // before logout returns.
        UserAdapter.getInstance().logout(game);
        assertTrue(events().contains("logout ok"));
        assertNull(UserAdapter.getInstance().getUserInfo(game));
    }

    @Test
    public void roleSetByTheGameShowsInThePanel() {
        Activity game = SdkTestSupport.loggedIn();
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s1");
        role.setServerName("一区");
        role.setGameRoleID("r9");
        role.setGameRoleName("剑客");
        role.setGameRoleLevel("10");
        // The role is only stored here; the panel reads it when it opens.
        UserAdapter.getInstance().setGameRoleInfo(game, role, false);

        windowText(game, "菜单").performClick();
        assertEquals("剑客", ((TextView) windowView(game, "tv_role_name")).getText().toString());
        // The extra line combines the level, the suffix and the server name: "10" and "一区" become
        // "10级/一区".
        assertEquals("10级/一区", ((TextView) windowView(game, "tv_role_extra")).getText().toString());
    }
}
