/*
 * Gives tests the game's side of the SDK. listen registers one QuickSDK notifier each for init,
 * login, logout and exit. Each of them turns every callback into one text line in a shared list.
 * windowText and windowView look for views the SDK has added through the activity's WindowManager,
 * such as the float ball or the panel. Both lookups use find, a breadth-first walk over
 * Robolectric's record of those window views.
 */
package com.valnonor.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.valnonor.sdk.util.MResource;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** The game's side of the tests: QuickSDK notifiers that write what they get, and the SDK's windows over the game. */
final class QuickSdkEvents {
    static List<String> listen() {
        // Copy-on-write because callbacks can come from request threads while the test thread
        // reads the list.
        List<String> events = new CopyOnWriteArrayList<>();
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            public void onSuccess() { events.add("init ok"); }
            public void onFailed(String message, String trace) { events.add("init failed " + message); }
        }).setLoginNotifier(new LoginNotifier() {
            // Success lines have the form "login <uid> <name> <token>"; failure lines keep the
            // message and drop the trace.
            public void onSuccess(UserInfo u) { events.add("login " + u.getUID() + " " + u.getUserName() + " " + u.getToken()); }
            public void onCancel() { events.add("login cancel"); }
            public void onFailed(String message, String trace) { events.add("login failed " + message); }
        }).setLogoutNotifier(new LogoutNotifier() {
            public void onSuccess() { events.add("logout ok"); }
            public void onFailed(String message, String trace) { events.add("logout failed " + message); }
        }).setExitNotifier(new ExitNotifier() {
            public void onSuccess() { events.add("exit ok"); }
            public void onFailed(String message, String trace) { events.add("exit failed " + message); }
        });
        return events;
    }

    /** The view over the game (float ball, panel) whose text is the given one, or null. */
    static View windowText(Activity activity, String text) {
        // contentEquals compares any CharSequence, so styled text also matches. The first match in
        // breadth-first order wins.
        return find(activity, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The view over the game with the given id name, or null. */
    static View windowView(Activity activity, String idName) {
        // The id is resolved once, outside the predicate, instead of once for every visited view.
        int id = MResource.getIdByName(activity, "id", idName);
        return find(activity, v -> v.getId() == id);
    }

    /**
     * Walks breadth-first: top-level windows are checked in the order they were added, before any
     * nested views. Returns null when nothing matches, which tests use to show that a window is
     * gone.
     */
    private static View find(Activity activity, Predicate<View> match) {
        WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        // Works on a copy, so removing items from pending leaves Robolectric's own list unchanged.
        List<View> pending = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        while (!pending.isEmpty()) {
            View view = pending.remove(0);
            if (match.test(view)) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    // Children go to the end of the queue, which keeps the order breadth-first.
                    pending.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }
}
