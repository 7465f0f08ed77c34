/*
 * Drives a signed-in customer through the booking screens with Robolectric, against the test
 * service (ServiceStandIn) that setUp gets fresh for each test. The helpers build on each other:
 * searchAndPick types into an address field and clicks a row once the address adapter appears,
 * fillTrip chains two picks and a date, and reachCarList and reachConfirmation walk further down
 * the flow. Every step reads the screen through top(), which drains the main looper before it
 * looks up the container's fragment. Most checks read the static MainActivity.bookingData that the
 * screens fill in.
 */
package com.belriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belriren.adapters.GetAddressAdapter;
import com.belriren.data.ConstantData;
import com.belriren.data.CustomerAddressesData;
import com.belriren.data.RideInfoData;
import com.belriren.fragments.BookingCompletedFragment;
import com.belriren.fragments.BookingFragment;
import com.belriren.fragments.CarSelectionListFragment;
import com.belriren.fragments.ConfirmBookingFragment;
import com.belriren.fragments.CreditCardSelectCorporateFragment;
import com.belriren.fragments.CreditCardSelectPersonalFragment;
import com.belriren.fragments.ReviewBookingFragment;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	private ServiceStandIn service;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		service = TestSupport.fresh();
		activity = TestSupport.signIn("anna.meyer@example.com", "anna-pass");
	}

	private Fragment top() {
		// Idling first runs queued fragment transactions and posted work, so the fragment returned
		// is the one a click has just brought up.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	private ListView addressList() {
		// The list sits two FrameLayouts deep inside frmAddressList, each time as child 0, so a
		// change in that nesting breaks these casts.
		return (ListView) ((FrameLayout) ((FrameLayout) top().getView().findViewById(R.id.frmAddressList)).getChildAt(0)).getChildAt(0);
	}

	/** Types into an address field and takes the first address found. */
	private void searchAndPick(int field, String text) throws Exception {
		((EditText) top().getView().findViewById(field)).requestFocus();
		((EditText) top().getView().findViewById(field)).setText(text);
		// The results arrive after a service round trip, and until the list holds a
		// GetAddressAdapter there is nothing to click.
		TestSupport.waitFor(() -> addressList().getAdapter() instanceof GetAddressAdapter);
		ListView list = addressList();
		// getView builds the row at position 1, and the click passes 1 as both position and id.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
	}

	private void pickTomorrow() {
		top().getView().findViewById(R.id.txtDateTime).performClick();
		TestSupport.chooseDate(1);
	}

	/** Fills in a trip from Navy Pier to Union Station tomorrow and goes on. */
	private void fillTrip() throws Exception {
		searchAndPick(R.id.edtPickup, "Navy");
		// A latitude of 0 means the pick-up's coordinates have not come back yet, so the drop-off
		// search waits until they have.
		TestSupport.waitFor(() -> MainActivity.bookingData.getPickupLocation().getGPS().getLatitude() != 0);
		searchAndPick(R.id.edtDropoff, "Union");
		TestSupport.waitFor(() -> MainActivity.bookingData.getDropOffLocation().getGPS().getLatitude() != 0);
		pickTomorrow();
		top().getView().findViewById(R.id.btnNext).performClick();
	}

	/** From the booking screen to the car list. */
	private ListView reachCarList() throws Exception {
		fillTrip();
		assertTrue(top() instanceof CarSelectionListFragment);
		ListView cars = (ListView) top().getView().findViewById(R.id.listview);
		// Waiting for an adapter gives the cars time to load before any row is read.
		TestSupport.waitFor(() -> cars.getAdapter() != null);
		return cars;
	}

	/** On to the confirmation with the first car and the customer's card. */
	private void reachConfirmation() throws Exception {
		ListView cars = reachCarList();
		cars.getAdapter().getView(0, null, cars).findViewById(R.id.txtSelect).performClick();
		assertTrue(top() instanceof ReviewBookingFragment);
		top().getView().findViewById(R.id.btnNext).performClick();
		assertTrue(top() instanceof ConfirmBookingFragment);
		// The account row opens the personal card list, and choosing row 0 leads back to the
		// confirmation screen, which the next assertion checks.
		top().getView().findViewById(R.id.txtAccount).performClick();
		((CreditCardSelectPersonalFragment) top()).getListView().performItemClick(null, 0, 0);
		assertTrue(top() instanceof ConfirmBookingFragment);
	}

	@Test
	public void aCustomerBooksATripFromOneSearchedAddressToAnother() throws Exception {
		ListView cars = reachCarList();
		assertEquals("Union Station, 225 S Canal St, Chicago, IL 60606, USA", MainActivity.bookingData.getDropOffLocation().getFullAddress());
		// With no special request the trip offers three cars; the no-SUV test expects two for the
		// same trip.
		assertEquals(3, cars.getAdapter().getCount());
		cars.getAdapter().getView(0, null, cars).findViewById(R.id.txtSelect).performClick();
		assertTrue(top() instanceof ReviewBookingFragment);
		assertEquals("Sedan", ((TextView) top().getView().findViewById(R.id.txtCarType)).getText().toString());

		top().getView().findViewById(R.id.btnNext).performClick();
		assertTrue(top() instanceof ConfirmBookingFragment);
		top().getView().findViewById(R.id.txtAccount).performClick();
		CreditCardSelectPersonalFragment cards = (CreditCardSelectPersonalFragment) top();
		cards.getListView().performItemClick(null, 0, 0);
		assertTrue(top() instanceof ConfirmBookingFragment);
		// Only the last four digits show, and asterisks mask the rest.
		assertEquals("************1111", ((TextView) top().getView().findViewById(R.id.txtAccount)).getText().toString());

		((EditText) top().getView().findViewById(R.id.edtPromoCode)).setText("WELCOME10");
		top().getView().findViewById(R.id.btnBookTrip).performClick();
		TestSupport.waitFor(() -> top() instanceof BookingCompletedFragment);
		String resNum = ((TextView) top().getView().findViewById(R.id.txtReservationNo)).getText().toString();
		// replaceAll strips everything up to the last space, so a shown text such as "Reservation
		// # 12345" leaves "12345", which a message in the service's outbox must carry after "Your
		// reservation ".
		assertTrue(resNum, service.outbox().stream().anyMatch(m -> m.contains("Your reservation " + resNum.replaceAll(".* ", ""))));

		top().getView().findViewById(R.id.btnDone).performClick();
		// Done starts ViewReservationActivity instead of switching fragments, so the test reads
		// the intent from the activity's queue and checks its RideInfoData extra against the shown
		// number.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewReservationActivity.class.getName(), view.getComponent().getClassName());
		assertTrue(resNum.endsWith(((RideInfoData) view.getSerializableExtra("mRideInfoDatas")).getResNum()));
	}

	@Test
	public void anAddressWithNoMatchFindsNothing() throws Exception {
		((EditText) top().getView().findViewById(R.id.edtPickup)).setText("Zzyzx Road");
		// No address fits the text, so the error toast appears and the pick-up stays empty.
		TestSupport.expectToast(activity.getString(R.string.error_finding_location));
		assertEquals("", MainActivity.bookingData.getPickupLocation().getFullAddress());
	}

	@Test
	public void aPromoCodeIsPricedOnTheTipChosenBeforeIt() throws Exception {
		reachConfirmation();
		top().getView().findViewById(R.id.relTip).performClick();
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) tip.findViewById(R.id.npkTip)).setValue(3);
		// The assertion below ties picker value 3 to 1.15 times the base fare: a base fare of
		// 40.00 shows $46.00.
		tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView amount = (TextView) top().getView().findViewById(R.id.txtAmount);
		double total = Double.parseDouble(MainActivity.bookingData.getBaseFare()) * 1.15;
		assertEquals("$" + String.format("%.2f", total), amount.getText().toString());

		((EditText) top().getView().findViewById(R.id.edtPromoCode)).setText("WELCOME10");
		top().getView().findViewById(R.id.btnBookTrip).performClick();
		// The discount applies to the total with tip: 46.00 * 90 = 4140, rounded and divided by
		// 100, gives $41.40, the amount the test waits for after booking.
		TestSupport.waitFor(() -> amount.getText().toString().equals("$" + String.format("%.2f", Math.round(total * 90) / 100.0)));
	}

	@Test
	public void anExpiredPromoCodeIsRefusedAndNothingIsBooked() throws Exception {
		reachConfirmation();
		((EditText) top().getView().findViewById(R.id.edtPromoCode)).setText("SPRING5");
		top().getView().findViewById(R.id.btnBookTrip).performClick();
		// The refusal comes as a dialog naming the code, and the screen does not move on to the
		// completed booking.
		TestSupport.expectDialog("The promo code SPRING5 has expired.");
		assertTrue(top() instanceof ConfirmBookingFragment);
	}

	@Test
	public void aNoSuvRequestLeavesTheSuvOutOfTheCars() throws Exception {
		top().getView().findViewById(R.id.txtSpecialRequests).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Robolectric only records the started intent, so the test builds the
		// SpecialRequestActivity from it.
		SpecialRequestActivity requests = Robolectric.buildActivity(SpecialRequestActivity.class, intent).setup().get();
		requests.findViewById(R.id.txtNoSUV).performClick();
		// A recipient's number is formatted under +1 only, even after +1 was picked again.
		requests.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("code", "1"));
		// Code 44 arrives after 1, so the typed number must stay without +1 formatting; the
		// assertion after setText checks that it stays as typed.
		requests.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("code", "44"));
		((EditText) requests.findViewById(R.id.edtPhoneNo)).setText("2071234567");
		assertEquals("2071234567", ((EditText) requests.findViewById(R.id.edtPhoneNo)).getText().toString());
		requests.findViewById(R.id.btnDone).performClick();
		// The no-SUV choice is the only entry kept; the phone number adds no request.
		assertEquals(Arrays.asList("NOSUV"), MainActivity.bookingData.getSpecialRequest());

		ListView cars = reachCarList();
		// With the request set, the same trip gives two cars instead of three.
		assertEquals(2, cars.getAdapter().getCount());
	}

	@Test
	public void theReturnTripStartsWhereTheBookedTripEnds() throws Exception {
		reachConfirmation();
		top().getView().findViewById(R.id.btnBookTrip).performClick();
		TestSupport.waitFor(() -> top() instanceof BookingCompletedFragment);
		// E-mail and Google+ share through the apps that take a text; Facebook and Twitter post nothing.
		top().getView().findViewById(R.id.imvEmail).performClick();
		// Each getNextStartedActivity call takes the next unread intent off the queue, so the
		// first check reads imvEmail's intent and the second imvGoogle's.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		top().getView().findViewById(R.id.imvGoogle).performClick();
		assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
		top().getView().findViewById(R.id.imvTwitter).performClick();
		top().getView().findViewById(R.id.imvFacebook).performClick();

		// The return trip swaps the ends: the booked drop-off becomes the pick-up and the booked
		// pick-up the drop-off, checked through the fields' text.
		top().getView().findViewById(R.id.btnReturnTrip).performClick();

		assertTrue(top() instanceof BookingFragment);
		assertEquals("Union Station, 225 S Canal St, Chicago, IL 60606, USA",
				((EditText) top().getView().findViewById(R.id.edtPickup)).getText().toString());
		assertTrue(((EditText) top().getView().findViewById(R.id.edtDropoff)).getText().toString().startsWith("Navy Pier"));
	}

	@Test
	public void editingThePickUpFromTheReviewReturnsToTheReview() throws Exception {
		ListView cars = reachCarList();
		cars.getAdapter().getView(0, null, cars).findViewById(R.id.txtSelect).performClick();
		top().getView().findViewById(R.id.relPickUp).performClick();
		assertTrue(top() instanceof BookingFragment);
		// Opened from the review, the booking fragment carries "from" set to "pickup" in its
		// arguments, and after Next the flow goes back to the review, not to the car list.
		assertEquals("pickup", top().getArguments().getString("from"));
		searchAndPick(R.id.edtPickup, "Willis & Sons");
		// The search text differs from the street, so the wait ends only when the picked address
		// holds "190 N Wells".
		TestSupport.waitFor(() -> MainActivity.bookingData.getPickupLocation().getFullAddress().contains("190 N Wells"));
		top().getView().findViewById(R.id.btnNext).performClick();

		assertTrue(top() instanceof ReviewBookingFragment);
		assertTrue(((TextView) top().getView().findViewById(R.id.txtPickUp)).getText().toString().contains("190 N Wells"));
	}

	@Test
	public void aCorporateAnswerThatDoesNotFitItsRequirementIsRefused() throws Exception {
		// After the trip is filled in, this account's flow goes through the corporate questions
		// instead of going straight to the car list.
		activity = TestSupport.signIn("ben.okafor@example.com", "ben-pass");
		fillTrip();
		assertTrue(top() instanceof CreditCardSelectCorporateFragment);

		((Spinner) top().getView().findViewById(R.id.spnRideReason)).setSelection(1);
		// The project code's mask takes two letters, then two digits.
		((EditText) top().getView().findViewById(R.id.edt3)).setText("1234");
		// With the mask starting on a letter, MaskEditText's loop skips each of the four digits
		// while it looks for a letter and appends nothing, so the field ends up empty.
		assertEquals("", ((EditText) top().getView().findViewById(R.id.edt3)).getText().toString());
		((EditText) top().getView().findViewById(R.id.edt3)).setText("ab12");
		((EditText) top().getView().findViewById(R.id.edt4)).setText("E999");
		top().getView().findViewById(R.id.btnNext).performClick();
		// E999 fails the employee ID check, and Next goes on only after E100 is entered.
		TestSupport.expectDialog("Employee ID is not valid.");

		((EditText) top().getView().findViewById(R.id.edt4)).setText("E100");
		// The cost center picked from its list is kept as the answer to save.
		((ToggleButton) top().getView().findViewById(R.id.btnSave1)).setChecked(true);
		top().getView().findViewById(R.id.btnNext).performClick();
		TestSupport.waitFor(() -> top() instanceof CarSelectionListFragment);
		assertTrue(MainActivity.bookingData.isFromCorporateCC());
		// Spinner position 1 gives "Sales", which is stored as the first requirement value.
		assertEquals("Sales", MainActivity.bookingData.getReqValue1());
	}

	/** Opens the booking screen with the device, whose position the app may read, at this place. */
	private void bookFrom(double latitude, double longitude) {
		// The permission and the last known network position are set before drawer entry 0 opens
		// the booking screen, so the screen finds them when it starts.
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		TestSupport.openDrawerEntry(activity, 0);
	}

	@Test
	public void theDevicePositionGivesThePickUpAndThePlacesNearby() throws Exception {
		bookFrom(41.8789, -87.6381);

		// Union Station and Willis Tower are both some 180 m away: the nearer is the pick-up, and both are listed.
		TestSupport.waitFor(() -> addressList().getAdapter() instanceof GetAddressAdapter);
		// The position is also stored in ConstantData.LATITUDE; a tolerance of 0.0001 degrees
		// allows for floating-point rounding.
		assertEquals(41.8789, ConstantData.LATITUDE, 0.0001);
		// Row 0 is the address at the position, the one made the pick-up, and rows 1 and 2 are the
		// nearby places.
		assertEquals(3, addressList().getAdapter().getCount());
		assertEquals(((CustomerAddressesData) addressList().getAdapter().getItem(0)).getAddress().getFullAddress(),
				MainActivity.bookingData.getPickupLocation().getFullAddress());
		assertEquals("Union Station", ((CustomerAddressesData) addressList().getAdapter().getItem(1)).getNickName());
		assertEquals("Willis Tower", ((CustomerAddressesData) addressList().getAdapter().getItem(2)).getNickName());
	}

	@Test
	public void withNoPlacesNearbyTheAddressAtThePositionIsThePickUp() throws Exception {
		bookFrom(41.8988, -87.6229);
		TestSupport.waitFor(() -> addressList().getAdapter() instanceof GetAddressAdapter);
		// With nothing nearby, the list holds only the address at the position, which becomes the
		// pick-up.
		assertEquals(1, addressList().getAdapter().getCount());
		assertEquals("875 N Michigan Ave, Chicago, IL 60611, USA", MainActivity.bookingData.getPickupLocation().getFullAddress());
	}
}
