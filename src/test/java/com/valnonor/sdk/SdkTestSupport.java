package com.valnonor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.quicksdk.apiadapter.mangtunew.SdkAdapter;
import com.quicksdk.apiadapter.mangtunew.UserAdapter;
import com.valnonor.sdk.db.UserLoginDatabase;
import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.window.HomePanel;
import com.valnonor.stub.PlatformServer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the server stand-in, a fresh SDK, init and login as the game runs them. */
public final class SdkTestSupport {
    public static final String USER = "test001";
    public static final String PASSWORD = "123456";

    private SdkTestSupport() {
    }

    /** Starts the server stand-in on loopback with its seed data, and clears the SDK's static state. */
    public static void freshStart() {
        FakeAndroidKeyStore.install();
        PlatformServer.start();
        // The seed data is restored, so orders paid or gifts received in an earlier test do not
        // carry over.
        PlatformServer.reset();
        // These static fields outlive a test. Clearing them makes the next getInstance or create
        // build anew for this test's context.
        setStatic(ValnonorSDKManager.class, "instance", null);
        setStatic(ApiClient.class, "instance", null);
        setStatic(UserLoginDatabase.class, "instance", null);
        setStatic(HomePanel.class, "instance", null);
        // These are the values a first start has. They are set by reflection because the fields
        // are not reachable from here.
        setStatic(HomePanel.class, "isAuthenticated", false);
        setStatic(HomePanel.class, "floatOnLeft", true);
        setStatic(FloatWindowManager.class, "logoutCallback", null);
        SdkAdapter.isInitSucc = false;
        ValnonorSDKAppService.userInfo = null;
        ValnonorSDKAppService.roleInfo = null;
        ValnonorSDKAppService.isLogin = false;
        ValnonorSDKAppService.isSwitchAccount = false;
        ValnonorSDKAppService.isQuickLogin = false;
        // With floats enabled, the ball is shown after login, which the tests look for.
        ValnonorSDKAppService.floatEnabled = true;
        ValnonorSDKAppService.showFloatSetting = false;
        ValnonorSDKAppService.couponSwitch = 0;
        ValnonorSDKAppService.payStatus = 0;
        ValnonorSDKAppService.waitDialogShowing = false;
    }

    /** An activity of the game, with privacy consent already given on an earlier run. */
    public static Activity consentedActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("isprivacy", false).commit();
        return activity;
    }

    /** Init through the channel adapter, waiting until the SDK reports success. */
    public static Activity initialized() {
        Activity activity = consentedActivity();
        SdkAdapter.getInstance().init(activity);
        waitFor(() -> SdkAdapter.isInitSucc);
        // SdkAdapter's polling thread reports within 100 ms; let that report land in this test, not a later one
        long reported = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > reported);
        return activity;
    }

    /**
     * Init, then login of a saved account through quick login, as the adapter calls it; returns
     * once ValnonorSDKAppService holds the logged-in user.
     */
    public static Activity loggedIn(String username, String password) {
        Activity activity = initialized();
        // The saved account that quick login picks up.
        UserLoginDatabase.getInstance(activity).insertUser(username, password, "0");
        activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("isquicklogin", true).commit();
        ValnonorSDKAppService.isQuickLogin = true;
        UserAdapter.getInstance().login(activity);
        // isLogin flips only after the login request ends on its own thread.
        waitFor(() -> ValnonorSDKAppService.isLogin);
        return activity;
    }

    public static Activity loggedIn() {
        return loggedIn(USER, PASSWORD);
    }

    /** Runs the main looper until the condition holds (background requests end on their own threads). */
    public static void waitFor(BooleanSupplier condition) {
        // After 10 s the test fails with an AssertionError rather than hanging on a request that
        // never ends.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the callbacks that background threads posted to the main thread.
            // Sleeping alone would never run them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                // This gives background requests time to move on, since idle does not wait for
                // them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A null target works only because the field is static.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
