/*
 * Checks the drawer's HTML pages, the app-info entry, choosing a promo code for a booking, and how
 * GCM pushes are shown. State is reset before each test, and tests that need the main screen sign
 * in first. Pushes are delivered by running GCMIntentService directly on an ACTION_RECEIVE intent
 * and then idling the main looper, so the dialog it posts is shown.
 */
package com.belriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belriren.fragments.AppInfoFragment;
import com.belriren.fragments.ConfirmBookingFragment;
import com.belriren.fragments.PromoCodeListFragment;
import com.belriren.utils.CryptoManager;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoAndPushTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
	}

	private static Fragment open(MainActivity activity, int position) {
		return TestSupport.openDrawerEntry(activity, position);
	}

	@Test
	public void eachPageOfTheDrawerShowsTheServiceHtml() throws Exception {
		MainActivity activity = TestSupport.signIn("anna.meyer@example.com", "anna-pass");
		// For the personal customer the four pages sit at drawer positions 7 to 10, in this order:
		// Support 7, About us 8, FAQ 9, Terms 10.
		String[] titles = { "Support", "About us", "FAQ", "Terms and conditions" };
		for (int i = 0; i < titles.length; i++) {
			Fragment page = open(activity, 7 + i);
			WebView web = (WebView) page.getView().findViewById(R.id.webView);
			String title = titles[i];
			// The title is copied to a local so the lambda can use it. Each page is loaded with
			// loadDataWithBaseURL, and its HTML must contain an h2 starting with the title.
			TestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>" + title));
			assertEquals(title, ((TextView) page.getView().findViewById(R.id.txtPageText)).getText().toString());
		}
	}

	@Test
	public void aPageTheServiceRefusesShowsItsMessage() throws Exception {
		MainActivity activity = TestSupport.signIn("anna.meyer@example.com", "anna-pass");
		// The FAQ page file on the test classpath is renamed away so the service cannot serve it.
		// The finally block renames it back so later tests still find it.
		File page = new File(getClass().getClassLoader().getResource("stub/pages/faq.html").toURI());
		File away = new File(page.getPath() + ".away");
		assertTrue(page.renameTo(away));
		try {
			open(activity, 9);
			TestSupport.expectDialog("This page is not available.");
			// After the error, no progress dialog may be left showing.
			assertTrue(ShadowDialog.getShownDialogs().stream()
					.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		} finally {
			away.renameTo(page);
		}
	}

	@Test
	public void appInfoShowsTheVersionOfThePackage() throws Exception {
		MainActivity activity = TestSupport.signIn("ben.okafor@example.com", "ben-pass");
		// The corporate customer's drawer has one entry fewer, so position 10 is app info rather
		// than the terms page.
		Fragment info = open(activity, 10);
		assertTrue(info instanceof AppInfoFragment);
		assertEquals("Version 1.0", ((TextView) info.getView().findViewById(R.id.txtVersion)).getText().toString());
	}

	@Test
	public void aPromoCodeChosenFromTheListGoesBackToTheConfirmation() throws Exception {
		MainActivity activity = TestSupport.signIn("anna.meyer@example.com", "anna-pass");
		// With a base fare of 40.00, the chosen code gives $36.00, which is 4.00 off, a tenth of
		// the fare.
		MainActivity.bookingData.setBaseFare("40.00");
		MainActivity.bookingData.setPromoAllowed(true);
		MainActivity.bookingData.setTipAllowed(true);
		ConfirmBookingFragment confirm = new ConfirmBookingFragment();
		// The confirmation is placed in the container directly, without going through the booking
		// flow.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, confirm).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// The promo image replaces the confirmation with the code list. Idling lets that
		// transaction commit before the list is read.
		confirm.getView().findViewById(R.id.imvPromo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PromoCodeListFragment list = (PromoCodeListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		// Picking the first code returns to the same confirmation instance whose views are checked
		// below.
		list.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		// The confirmation shows the code and the price once the service has verified it.
		TestSupport.waitFor(() -> ((TextView) confirm.getView().findViewById(R.id.txtAmount)).getText().toString().equals("$36.00")
				&& ((EditText) confirm.getView().findViewById(R.id.edtPromoCode)).getText().toString().equals("WELCOME10"));
		assertEquals("WELCOME10", MainActivity.bookingData.getPromoCode());
	}

	private static void push(String message) {
		// Runs the intent service's handling synchronously with the message extra, then idles so
		// anything posted to the main thread runs.
		Intent push = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", message);
		Robolectric.buildIntentService(GCMIntentService.class, push).handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aReservationChangePushShowsItsMessageOnTheSignInScreen() throws Exception {
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		push("{\"aps\":{\"Tag\":\"Res_cha\",\"R_No\":\"R1000\",\"R_State\":\"Booked\",\"R_Status\":\"Driver assigned\","
				+ "\"alert\":\"Your driver is on the way.\"}}");
		TestSupport.expectDialog("Your driver is on the way.");
		// After the dialog is shown, push_data is left as an empty string, not removed.
		assertEquals("", CryptoManager.getInstance(signIn).getPrefs().getString("push_data", null));
	}

	@Test
	public void aReservationChangePushShowsItsMessageOnTheMainScreen() throws Exception {
		MainActivity activity = TestSupport.signIn("anna.meyer@example.com", "anna-pass");
		push("{\"aps\":{\"Tag\":\"Res_cha\",\"R_No\":\"R1000\",\"R_State\":\"Booked\",\"R_Status\":\"Driver assigned\","
				+ "\"alert\":\"Your driver is on the way.\"}}");
		TestSupport.expectDialog("Your driver is on the way.");
		// The dialog is built on the main screen in front, not on another context.
		assertSame(activity, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}

	@Test
	public void anyOtherPushShowsNothing() throws Exception {
		Robolectric.buildActivity(SignInActivity.class).setup();
		// A push with the VEmail tag shows no dialog at all.
		push("{\"aps\":{\"Tag\":\"VEmail\",\"Valid\":1}}");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
