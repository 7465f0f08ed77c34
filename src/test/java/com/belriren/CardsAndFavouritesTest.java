/*
 * Exercises the saved-cards and favourite-locations screens with a personal customer signed in
 * before each test. Each test opens a drawer entry and drives its views with clicks and
 * selections. Screens write to the service asynchronously, so results are checked by signing in
 * again over ws_Login and reading the CustInfo arrays. Card adding runs in AddCreditCardActivity:
 * the cards screen starts it by intent, and the test builds it and hands its result back to the
 * fragment by hand. One test checks that the add-card screen has its broadcast receiver registered
 * after resume and none left after destroy.
 */
package com.belriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.belriren.adapters.GetAddressAdapter;
import com.belriren.fragments.CreditCardAddUpdateDeleteFragment;
import com.belriren.fragments.MyFavLocationFragment;
import com.belriren.utils.CryptoManager;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CardsAndFavouritesTest {
	/**
	 * The main screen signed in by setUp; a test reassigns it when it signs in as a different
	 * customer.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
		// This customer starts with one saved card and one favourite location, which the counts
		// asserted below depend on.
		activity = TestSupport.signIn("anna.meyer@example.com", "anna-pass");
	}

	/**
	 * Returns the fragment the drawer entry at this position puts in the container. Here 2 is the
	 * cards screen and 5 is the favourites screen.
	 */
	private Fragment open(int position) {
		return TestSupport.openDrawerEntry(activity, position);
	}

	private Fragment top() {
		// Idling the main looper first lets committed fragment transactions and posted listeners
		// run before the container is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	private static JSONArray held(String key) throws Exception {
		// Signs in again with the same credentials and returns the named CustInfo array, so
		// assertions see what the service stored rather than what a screen shows.
		return new JSONObject(TestSupport.post("ws_Login", "{\"EmailAddress\":\"anna.meyer@example.com\",\"Password\":\"anna-pass\"}"))
				.getJSONObject("CustInfo").getJSONArray(key);
	}

	private static Spinner spinner(Fragment fragment, int id) {
		return (Spinner) fragment.getView().findViewById(id);
	}

	/** Adds a card in AddCreditCardActivity, as the cards screen opens it, and returns that screen. */
	private AddCreditCardActivity addCard(Fragment cards, String number, int month, int year) throws Exception {
		// The cards screen starts the add screen itself; the started intent is taken from the
		// shadow so the activity is built with the same extras.
		cards.getView().findViewById(R.id.btnAdd).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// setup() takes the activity through create, start and resume, so its views exist before
		// they are filled. Month and year are spinner positions, not calendar values.
		AddCreditCardActivity add = Robolectric.buildActivity(AddCreditCardActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.edtCardNumber)).setText(number);
		((Spinner) add.findViewById(R.id.spnMonth)).setSelection(month);
		((Spinner) add.findViewById(R.id.spnYear)).setSelection(year);
		((EditText) add.findViewById(R.id.edtSecurityCode)).setText("456");
		((EditText) add.findViewById(R.id.edtZipcode)).setText("60611");
		// Next submits the card. The caller tells acceptance from refusal by whether the activity
		// is finishing.
		add.findViewById(R.id.btnNext).performClick();
		return add;
	}

	@Test
	public void aCardIsAddedItsExpiryChangedAndItIsRemoved() throws Exception {
		CreditCardAddUpdateDeleteFragment cards = (CreditCardAddUpdateDeleteFragment) open(2);
		// One spinner entry means one saved card at the start.
		assertEquals(1, spinner(cards, R.id.spnCardNumber).getCount());

		// Positions 3 and 4 make an expiry the screen accepts, unlike positions 1 and 1 in the
		// expired-card test.
		AddCreditCardActivity add = addCard(cards, "5555555555554444", 3, 4);
		TestSupport.waitFor(add::isFinishing);
		// The fragment is not told of the result automatically here, so the finished activity's
		// result code is passed to onActivityResult with request code 1.
		cards.onActivityResult(1, shadowOf(add).getResultCode(), null);
		assertEquals(2, spinner(cards, R.id.spnCardNumber).getCount());
		assertEquals(2, held("CCList").length());

		// top() idles the looper so the spinner's selection listener has run before Edit is
		// clicked.
		spinner(cards, R.id.spnCardNumber).setSelection(1);
		top();
		cards.getView().findViewById(R.id.btnEdit).performClick();
		// Month position 10 must come back from the service as Calendar.MONTH 10, which cardMonth
		// checks below.
		spinner(cards, R.id.spnMonth).setSelection(10);
		spinner(cards, R.id.spnYear).setSelection(6);
		cards.getView().findViewById(R.id.btnSave).performClick();
		// Until the save lands, reading the array may fail or show old values; any exception
		// counts as not yet.
		TestSupport.waitFor(() -> {
			try {
				JSONArray held = held("CCList");
				return held.length() == 2 && held.getJSONObject(1).getString("CardNum").equals("5555555555554444")
						&& !held.getJSONObject(1).getString("ExpirationDate").isEmpty() && held.toString().contains("4444")
						&& cardMonth(held.getJSONObject(1)) == 10;
			} catch (Exception e) {
				return false;
			}
		});

		spinner(cards, R.id.spnCardNumber).setSelection(0);
		// The original card at index 0 is deleted after the confirmation dialog's positive button.
		// The spinner drops back to one entry, and so does the service.
		cards.getView().findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> spinner(cards, R.id.spnCardNumber).getCount() == 1);
		assertEquals(1, held("CCList").length());
	}

	/**
	 * Strips every non-digit from ExpirationDate and reads the rest as epoch milliseconds; for
	 * example "(123)" becomes 123. The month is taken in the default time zone and is zero-based.
	 */
	private static int cardMonth(JSONObject card) throws Exception {
		Calendar month = Calendar.getInstance();
		month.setTimeInMillis(Long.parseLong(card.getString("ExpirationDate").replaceAll("[^0-9]", "")));
		return month.get(Calendar.MONTH);
	}

	@Test
	public void anExpiredCardIsRefusedAndThePersonalLastCardStays() throws Exception {
		CreditCardAddUpdateDeleteFragment cards = (CreditCardAddUpdateDeleteFragment) open(2);
		// Positions 1 and 1 give an expiry the add screen refuses with a dialog, and the screen
		// stays open.
		AddCreditCardActivity add = addCard(cards, "5555555555554444", 1, 1);
		TestSupport.expectDialog("The card has expired.");
		assertTrue(!add.isFinishing());

		// With only one card saved, Delete is refused with card_cant_delete and the service still
		// holds that card.
		cards.getView().findViewById(R.id.btnDelete).performClick();
		TestSupport.expectDialog(activity.getString(R.string.card_cant_delete));
		assertEquals(1, held("CCList").length());

		// A corporate customer with no card has none to delete.
		activity = TestSupport.signIn("ben.okafor@example.com", "ben-pass");
		// Clears recorded dialogs so the dialog checked next is the one shown for the second
		// customer.
		ShadowAlertDialog.reset();
		open(2).getView().findViewById(R.id.btnDelete).performClick();
		TestSupport.expectDialog(activity.getString(R.string.card_cant_delete));
	}

	private static long pushReceivers(Application app) {
		// Matches receivers whose class name starts with AddCreditCardActivity's name, which also
		// covers its nested and anonymous classes such as "...AddCreditCardActivity$1".
		return shadowOf(app).getRegisteredReceivers().stream()
				.filter(r -> r.broadcastReceiver.getClass().getName().startsWith(AddCreditCardActivity.class.getName())).count();
	}

	@Test
	public void theAddCardScreenListensForPushesOnlyWhileInFront() throws Exception {
		ActivityController<AddCreditCardActivity> screen = Robolectric
				.buildActivity(AddCreditCardActivity.class, new Intent(activity, AddCreditCardActivity.class)).setup();
		// The extra pause and resume checks that resuming again leaves exactly one receiver, not
		// two.
		screen.pause().resume();
		assertEquals(1, pushReceivers(activity.getApplication()));
		// After a full teardown no receiver of the screen is left registered.
		screen.pause().stop().destroy();
		assertEquals(0, pushReceivers(activity.getApplication()));
	}

	@Test
	public void aFavouriteIsRenamedAndRemovedButNeverLeftWithoutAName() throws Exception {
		MyFavLocationFragment favourites = (MyFavLocationFragment) open(5);
		ListView list = (ListView) favourites.getView().findViewById(R.id.listView);
		// The list's adapter is set once the favourites arrive; one row is expected.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		list.performItemClick(null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edtEmail)).setText(" ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.expectToast(activity.getString(R.string.enter_nick_name));
		((EditText) dialog.findViewById(R.id.edtEmail)).setText("My flat");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> {
			try {
				// The new nickname must reach the service's first saved address.
				return held("CustomerAddresses").getJSONObject(0).getString("NickName").equals("My flat");
			} catch (Exception e) {
				return false;
			}
		});

		list.performLongClick();
		// The direct listener call picks row 0; performLongClick on the list alone does not name a
		// row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> {
			try {
				return held("CustomerAddresses").length() == 0;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void aStarredSearchResultBecomesAFavourite() throws Exception {
		// The booking screen is the initial top fragment. Its result list sits two FrameLayouts
		// deep inside frmAddressList.
		FrameLayout frame = (FrameLayout) top().getView().findViewById(R.id.frmAddressList);
		ListView addresses = (ListView) ((FrameLayout) frame.getChildAt(0)).getChildAt(0);
		((EditText) top().getView().findViewById(R.id.edtPickup)).setText("Art Institute");
		// Typing a pickup text starts a search; results show once the list's adapter is a
		// GetAddressAdapter.
		TestSupport.waitFor(() -> addresses.getAdapter() instanceof GetAddressAdapter);
		// Starring result row 1 saves it both in the prefs entry favorite_addresses and on the
		// service, which then holds two addresses.
		addresses.getAdapter().getView(1, null, addresses).findViewById(R.id.imvFav).performClick();
		TestSupport.waitFor(() -> CryptoManager.getInstance(activity).getPrefs()
				.getString("favorite_addresses", "").contains("Art Institute"));
		assertEquals(2, held("CustomerAddresses").length());

		MyFavLocationFragment favourites = (MyFavLocationFragment) open(5);
		ListView list = (ListView) favourites.getView().findViewById(R.id.listView);
		// The favourites screen then lists both the original favourite and the starred one.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
	}
}
