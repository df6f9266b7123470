/*
 * Drives GameActivity through a full session under Robolectric, printing the text of each dialog
 * the SDK shows and tapping its views by resource-id name. run() goes in a fixed order: privacy
 * dialog, login dialog, then the exit dialog after back is pressed. Each wait passes through
 * waitFor, which idles the main looper between polls so work posted to the main thread, such as
 * AsyncTask results, runs before the condition is checked again. waitForDialog is given the
 * previous dialog so the same window is never picked up twice.
 */
package com.valnonor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;
import com.valnonor.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

/**
 * Runs the example game under Robolectric with the platform server stand-in on loopback, prints
 * each SDK window that shows, and plays the user: accepts the privacy terms, logs in as
 * test001 / 123456, presses back and confirms the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

	@Test
	public void run() {
		PlatformServer.start();
		// setup() takes the activity through onCreate, which registers the notifiers and starts
		// SDK init, so the first dialog can appear from here on.
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();

		Dialog privacy = waitForDialog(null);
		show("privacy dialog", privacy);
		click(privacy, "close");

		// Passing the privacy dialog means this wait cannot return it again even if it is still
		// the latest dialog.
		Dialog login = waitForDialog(privacy);
		show("login dialog", login);
		((EditText) view(login, "login_account")).setText("test001");
		((EditText) view(login, "login_password")).setText("123456");
		click(login, "login_submit");
		// Waits for the server round trip to dismiss the login dialog; on a failed login the
		// dialog stays open and this wait times out after 10 s.
		waitFor(() -> !login.isShowing());

		// Back goes through GameActivity.onBackPressed, which asks the channel to exit instead of
		// finishing the activity.
		game.get().onBackPressed();
		Dialog exit = waitForDialog(login);
		show("exit dialog", exit);
		click(exit, "exit_confirm");
		// Confirm dismisses the exit dialog and calls exitSuccess; the run ends only once the
		// activity reports it is finishing.
		waitFor(() -> game.get().isFinishing());
		System.out.println("[run] the game has finished");
	}

	/**
	 * Returns the latest dialog only when it is showing and is not previous; with null, any
	 * showing dialog qualifies.
	 */
	private static Dialog waitForDialog(Dialog previous) {
		return waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog != previous && dialog.isShowing() ? dialog : null;
		});
	}

	private static View view(Dialog dialog, String idName) {
		return dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", idName));
	}

	private static void click(Dialog dialog, String idName) {
		System.out.println("[user] taps " + idName);
		view(dialog, idName).performClick();
	}

	private static void show(String name, Dialog dialog) {
		System.out.println("[sdk] " + name + " shows:");
		print(dialog.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first, skipping any view that is not VISIBLE together with all its
	 * children. A TextView, EditText included, prints its text, or its hint in parentheses when
	 * the text is empty, with every line indented.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println("    | " + shown.replace("\n", "\n    | "));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Polls every 20 ms for up to 10 s, idling the main looper before each check. A value counts
	 * when it is non-null and not Boolean.FALSE, so the same helper serves dialog lookups and
	 * boolean conditions; waitFor(() -> false) loops until the deadline and then throws.
	 */
	private static <T> T waitFor(Supplier<T> condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException("the game did not get there in 10 s");
	}
}
