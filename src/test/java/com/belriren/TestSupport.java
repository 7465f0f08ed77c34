package com.belriren;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import com.belriren.data.ConstantData;
import com.belriren.data.ResDetailData;
import com.belriren.network.NetworManager;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ServiceStandIn;

/**
 * Runs the app's work on the main looper and its background threads, against one service
 * stand-in on 127.0.0.1 that every test shares.
 */
public class TestSupport {
	/**
	 * Started once and kept for the whole run; fresh() resets it for each test instead of
	 * restarting it.
	 */
	private static ServiceStandIn service = null;

	/** The stand-in back at its seed, for a test that starts from scratch. */
	public static ServiceStandIn fresh() throws Exception {
		// service() runs first, so the server is started and the app is pointed at it before the
		// reset.
		service().reset();
		return service;
	}

	/** The stand-in, started on first use, with the app pointed at it and a fresh dispatcher. */
	public static synchronized ServiceStandIn service() throws Exception {
		if (service == null) {
			service = ServiceStandIn.start();
		}
		// Set on every call, not only on start, so each test's app is pointed at the one server.
		ConstantData.SERVICE_URL = service.serviceUrl();
		ConstantData.MAPS_URL = service.baseUrl();
		// Clearing the private singleton field drops the manager, and any listeners, left from an
		// earlier test.
		Field instance = NetworManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// A new run of the app starts with no booking under way.
		MainActivity.bookingData = new ResDetailData();
		return service;
	}

	/** Signs in through the sign-in screen and brings up the main screen that it opens. */
	public static MainActivity signIn(String email, String password) throws Exception {
		service();
		ActivityController<SignInActivity> screen = Robolectric.buildActivity(SignInActivity.class).setup();
		SignInActivity signIn = screen.get();
		((EditText) signIn.findViewById(R.id.edtUserName)).setText(email);
		((EditText) signIn.findViewById(R.id.edtPassword)).setText(password);
		signIn.findViewById(R.id.btnSignIn).performClick();
		// Screens still open may have started others (the booking screen asks for the position).
		Intent[] main = new Intent[1];
		// getNextStartedActivity takes each intent off the queue, so starts of other screens are
		// skipped and lost.
		waitFor(() -> (main[0] = shadowOf(signIn.getApplication()).getNextStartedActivity()) != null
				&& main[0].getComponent() != null && MainActivity.class.getName().equals(main[0].getComponent().getClassName()));
		// The sign-in screen has finished: it is gone, as on a phone.
		screen.pause().stop().destroy();
		// Robolectric records the start but does not run it; the main screen is built from the
		// intent that sign-in sent.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** What the stand-in answers a method, asked directly as the app asks it. */
	public static String post(String method, String inParm) throws Exception {
		// Needs service() or fresh() first; until then the field is null.
		HttpURLConnection connection = (HttpURLConnection) new URL(service.serviceUrl() + method).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(("inParm=" + URLEncoder.encode(inParm, "UTF-8")).getBytes("UTF-8"));
		String body = new String(connection.getInputStream().readAllBytes(), "UTF-8");
		// Keeps the text from the first '{' to the last '}', dropping whatever wraps the JSON. A
		// body with no braces throws.
		return body.substring(body.indexOf('{'), body.lastIndexOf('}') + 1);
	}

	/** Clicks an entry of the main screen's drawer and returns the screen that it opened. */
	public static Fragment openDrawerEntry(MainActivity activity, int position) {
		((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menuFrame)).getListView()
				.performItemClick(null, position, position);
		// The click posts the fragment change, so the looper is idled before the container is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/** Picks a date this many days from today in the date dialog that shows, and confirms it. */
	public static void chooseDate(int daysFromToday) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Calendar day = Calendar.getInstance();
		// Calendar.add rolls the month and year: two days back from the 1st lands in the previous
		// month. DatePicker takes the same zero-based month as Calendar.MONTH, so it is passed as
		// is.
		day.add(Calendar.DATE, daysFromToday);
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms looper time plus a 50 ms real sleep give about ten seconds of each.
		// The condition is checked after each idle, so posted work has already run.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the app did not get there");
	}

	/** Runs the main looper until an activity has been started, for at most ten seconds. */
	public static Intent waitForStartedActivity(Application app) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for a dialog, other than a progress dialog, to show this message. */
	public static void expectDialog(String message) throws InterruptedException {
		String[] seen = new String[1];
		expect(() -> {
			// Only the latest dialog is looked at. A ProgressDialog is an AlertDialog, so a
			// progress dialog shown last hides the message and counts as nothing seen.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			seen[0] = dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? null
					: String.valueOf(shadowOf(dialog).getMessage());
			return message.equals(seen[0]);
		}, () -> "dialog " + seen[0]);
	}

	/** Waits for a toast with this text. */
	public static void expectToast(String text) throws InterruptedException {
		expect(() -> text.equals(ShadowToast.getTextOfLatestToast()), () -> "toast " + ShadowToast.getTextOfLatestToast());
	}

	private static void expect(BooleanSupplier condition, Supplier<String> seen)
			throws InterruptedException {
		try {
			waitFor(condition);
		} catch (AssertionError e) {
			// Replaces the timeout with what the app last showed.
			throw new AssertionError("the app showed " + seen.get());
		}
	}
}
