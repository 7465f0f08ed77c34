/*
 * Covers the main screen's drawer: the fragment it opens on, how toggle shows and hides the menu
 * frame, and how entries differ between a personal and a corporate customer. It also covers the
 * question asked before leaving a booking in progress, and sign-out clearing stored customer data.
 */
package com.belriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.belriren.fragments.BookingFragment;
import com.belriren.fragments.DrawerMenuListFragment;
import com.belriren.fragments.MyProfileMainFragment;
import com.belriren.fragments.PromoCodeListFragment;
import com.belriren.fragments.ViewHtmlFragment;
import com.belriren.utils.CryptoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
	}

	private static ListView drawer(MainActivity activity) {
		// The drawer is the list of the DrawerMenuListFragment held in menuFrame.
		return ((DrawerMenuListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menuFrame)).getListView();
	}

	private static Fragment clickEntry(MainActivity activity, int position) {
		return TestSupport.openDrawerEntry(activity, position);
	}

	@Test
	public void opensOnBookingAndTheHomeButtonTogglesTheDrawer() throws Exception {
		MainActivity activity = TestSupport.signIn("anna.meyer@example.com", "anna-pass");
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof BookingFragment);
		View menu = activity.findViewById(R.id.menuFrame);
		// Each toggle flips menuFrame between VISIBLE and GONE.
		activity.toggle();
		assertEquals(View.VISIBLE, menu.getVisibility());
		activity.toggle();
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void aPersonalCustomerHasPromoCodesInTheDrawer() throws Exception {
		MainActivity activity = TestSupport.signIn("anna.meyer@example.com", "anna-pass");
		// The personal customer has 13 entries: position 1 opens the profile and position 6 the
		// promo codes, of which two are listed.
		assertEquals(13, drawer(activity).getCount());
		assertTrue(clickEntry(activity, 1) instanceof MyProfileMainFragment);
		PromoCodeListFragment promo = (PromoCodeListFragment) clickEntry(activity, 6);
		assertEquals(2, promo.getListAdapter().getCount());
	}

	@Test
	public void aCorporateCustomerHasNoPromoCodesSoSupportIsSixth() throws Exception {
		MainActivity activity = TestSupport.signIn("ben.okafor@example.com", "ben-pass");
		// Without the promo entry there are 12 entries, and every later entry moves up one, so
		// support is at 6 instead of 7.
		assertEquals(12, drawer(activity).getCount());
		Fragment support = clickEntry(activity, 6);
		assertTrue(support instanceof ViewHtmlFragment);
		assertEquals("support", support.getArguments().getString("screenName"));
	}

	@Test
	public void leavingAStartedBookingAsksFirst() throws Exception {
		MainActivity activity = TestSupport.signIn("anna.meyer@example.com", "anna-pass");
		// A non-empty pickup address is enough for the booking to count as started.
		MainActivity.bookingData.getPickupLocation().setFullAddress("Navy Pier");
		// Opening another entry first shows exiting_booking, and the booking screen stays until
		// the dialog is answered.
		clickEntry(activity, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exiting_booking), shadowOf(dialog).getMessage().toString());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof BookingFragment);

		// The negative button leaves the booking: the pickup address is cleared and the chosen
		// profile screen opens.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", MainActivity.bookingData.getPickupLocation().getFullAddress());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MyProfileMainFragment);
	}

	@Test
	public void signOutClearsTheCustomerAndClosesTheMainScreen() throws Exception {
		MainActivity activity = TestSupport.signIn("anna.meyer@example.com", "anna-pass");
		// Position 12 is the last entry, sign-out, which asks confirm_signout first.
		clickEntry(activity, 12);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.confirm_signout), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// On confirm, custinfo and cclist are removed from the prefs and the main screen finishes.
		assertNull(CryptoManager.getInstance(activity).getPrefs().getString("custinfo", null));
		assertNull(CryptoManager.getInstance(activity).getPrefs().getString("cclist", null));
		assertTrue(activity.isFinishing());
	}
}
