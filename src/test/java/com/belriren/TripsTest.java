/*
 * Exercises the trip screens of MainActivity and ViewReservationActivity. Before each test the
 * service is reset, the customer with UserID 101 signs in, and a ride for tomorrow is booked
 * directly through NetworManager, so resNum names a ride the lists should show. openDrawerEntry
 * opens upcoming trips (position 3) or history (position 4). openRide waits for the ride to
 * appear, clicks its row and builds the reservation activity from the intent the click started,
 * and top reads that activity's current fragment. The tests cover the cached car types, ride
 * details, vehicle and receipt, a changed pick-up, cancelling, sharing the position, a row date
 * under another locale and history date checks.
 */
package com.belriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belriren.data.ResDetailData;
import com.belriren.data.RideInfoData;
import com.belriren.fragments.MyHistoryFragment;
import com.belriren.fragments.MyUpcomingTripsFragment;
import com.belriren.fragments.ViewReservationDetailFragment;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.CryptoManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TripsTest {
	private MainActivity activity;
	/**
	 * The reservation number of the ride booked in setUp, used to find that ride in the lists.
	 */
	private String resNum;

	@Before
	public void setUp() throws Exception {
		TestSupport.fresh();
		activity = TestSupport.signIn("anna.meyer@example.com", "anna-pass");
		resNum = book();
	}

	/** Books a ride from Navy Pier tomorrow, as the confirmation screen sends it. */
	private String book() throws Exception {
		// Builds the ResDetailData the confirmation screen would send, for user 101 and card 501,
		// from Navy Pier to Union Station.
		ResDetailData data = new ResDetailData();
		data.setUserID("101");
		data.setCarType("SEDAN");
		data.setCCID("501");
		data.setTripType("1");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// The US locale keeps the AM/PM marker and the digits in English whatever the default
		// locale is.
		data.setResTime(new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(tomorrow.getTime()));
		data.getPickupLocation().setFullAddress("Navy Pier, 600 E Grand Ave, Chicago, IL 60611, USA");
		data.getPickupLocation().getGPS().setLatitude(41.8917);
		data.getPickupLocation().getGPS().setLongitude(-87.6086);
		data.getDropOffLocation().setFullAddress("Union Station, 225 S Canal St, Chicago, IL 60606, USA");
		data.getDropOffLocation().getGPS().setLatitude(41.8789);
		data.getDropOffLocation().getGPS().setLongitude(-87.6403);
		// A one-element array, so the anonymous listener can write the answer that the wait below
		// reads.
		String[] answer = new String[1];
		// Every response the network manager delivers reaches this listener, including answers to
		// requests the main screen makes, so answer is overwritten until one that contains ResNum
		// arrives.
		NetworManager.getInstance().addListener(new Requestlistener() {
			public void onSuccess(int id, String json) {
				answer[0] = json;
			}

			public void onError(int id, String error) {
				answer[0] = error;
			}
		});
		NetworManager.getInstance().addRequest(WebServiceRequestBuilder.getBookACarRequest(activity, data), RequestMethod.POST, activity,
				"ws_BookACar");
		// Errors are stored in answer as well, but only an answer containing ResNum ends the wait.
		TestSupport.waitFor(() -> answer[0] != null && answer[0].contains("ResNum"));
		return new JSONObject(answer[0]).getString("ResNum");
	}

	private Fragment openDrawerEntry(int position) {
		return TestSupport.openDrawerEntry(activity, position);
	}

	/**
	 * Returns -1 while the list has no adapter yet or the ride is not in it; the adapter is
	 * checked again on each pass.
	 */
	private static int position(ListView rides, String resNum) {
		for (int i = 0; rides.getAdapter() != null && i < rides.getAdapter().getCount(); i++) {
			if (((RideInfoData) rides.getAdapter().getItem(i)).getResNum().equals(resNum)) {
				return i;
			}
		}
		return -1;
	}

	/** Opens this test's ride from a trips list in the reservation screen. */
	private ActivityController<ViewReservationActivity> openRide(Fragment trips) throws Exception {
		ListView rides = (ListView) trips.getView().findViewById(R.id.listview);
		// The list is filled in the background, so the ride's row is waited for before it is
		// clicked.
		TestSupport.waitFor(() -> position(rides, resNum) >= 0);
		rides.performItemClick(null, position(rides, resNum), 0);
		// The row click starts the reservation activity from the main activity; that intent is
		// taken and built here.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(ViewReservationActivity.class, intent).setup();
	}

	/**
	 * Idles first so that fragment changes from a click are committed before the fragment is read.
	 */
	private static Fragment top(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ViewReservationActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	@Test
	public void theMainScreenLoadsTheCarTypesOnce() throws Exception {
		// Waits until the prefs value is filled, then checks that it holds the SEDAN type.
		TestSupport.waitFor(() -> !CryptoManager.getInstance(activity).getPrefs().getString("cartypeslist", "").isEmpty());
		assertTrue(CryptoManager.getInstance(activity).getPrefs().getString("cartypeslist", "").contains("SEDAN"));
	}

	@Test
	public void anUpcomingRideOpensWithItsDetailsVehicleAndReceipt() throws Exception {
		Fragment trips = openDrawerEntry(3);
		assertTrue(trips instanceof MyUpcomingTripsFragment);
		ActivityController<ViewReservationActivity> screen = openRide(trips);
		ViewReservationActivity ride = screen.get();
		// The pick-up text is filled once the ride's details arrive; the checks wait for it before
		// clicking.
		TestSupport.waitFor(() -> ((TextView) top(ride).getView().findViewById(R.id.txtPickup)).getText().length() > 0);
		// An upcoming ride shows its action buttons.
		assertEquals(View.VISIBLE, top(ride).getView().findViewById(R.id.lnrActions).getVisibility());

		top(ride).getView().findViewById(R.id.btnVehicleLocation).performClick();
		TestSupport.waitFor(() -> ((TextView) top(ride).getView().findViewById(R.id.txtVehicle)).getText().toString().startsWith("Your car is at"));

		top(ride).getView().findViewById(R.id.btnReceipt).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Reservation " + resNum));

		top(ride).getView().findViewById(R.id.btnDetails).performClick();
		assertTrue(top(ride) instanceof ViewReservationDetailFragment);
		assertEquals(resNum, ((TextView) top(ride).getView().findViewById(R.id.txtResNum)).getText().toString());
		// Recreated, as on a rotation, with the receipt's dialog still open.
		screen.recreate();
		// After the recreate the dialog fragment tagged "info" is restored.
		assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("info") != null);
	}

	@Test
	public void aNewPickUpIsKeptByTheService() throws Exception {
		ViewReservationActivity ride = openRide(openDrawerEntry(3)).get();
		TestSupport.waitFor(() -> ((TextView) top(ride).getView().findViewById(R.id.txtPickup)).getText().length() > 0);
		top(ride).getView().findViewById(R.id.btnChangePickup).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edtEmail)).setText("Willis & Sons");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		TestSupport.waitFor(() -> ((TextView) top(ride).getView().findViewById(R.id.txtPickup)).getText().toString().startsWith("190 N Wells"));
		// RESULT_OK tells the trips list that the ride changed.
		assertEquals(Activity.RESULT_OK, shadowOf(ride).getResultCode());
	}

	@Test
	public void aCancelledRideLeavesUpcomingTripsForHistory() throws Exception {
		MyUpcomingTripsFragment trips = (MyUpcomingTripsFragment) openDrawerEntry(3);
		ViewReservationActivity ride = openRide(trips).get();
		TestSupport.waitFor(() -> ((TextView) top(ride).getView().findViewById(R.id.txtPickup)).getText().length() > 0);
		top(ride).getView().findViewById(R.id.btnCancelRide).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> ((TextView) top(ride).getView().findViewById(R.id.txtResState)).getText().toString().startsWith("Cancelled"));

		// Back on the list, the changed ride is read again.
		trips.onActivityResult(1, shadowOf(ride).getResultCode(), null);
		ListView rides = (ListView) trips.getView().findViewById(R.id.listview);
		TestSupport.waitFor(() -> position(rides, resNum) < 0);

		Fragment history = openDrawerEntry(4);
		assertTrue(history instanceof MyHistoryFragment);
		ViewReservationActivity past = openRide(history).get();
		TestSupport.waitFor(() -> ((TextView) top(past).getView().findViewById(R.id.txtResState)).getText().length() > 0);
		// A past ride opened from history shows no action buttons.
		assertEquals(View.GONE, top(past).getView().findViewById(R.id.lnrActions).getVisibility());
	}

	@Test
	public void sharingThePositionSendsWhereThePhoneIsNow() throws Exception {
		// The permission is granted before signing in again, so the new main screen starts with
		// it; the location is then simulated for that screen's location manager.
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		activity = TestSupport.signIn("anna.meyer@example.com", "anna-pass");
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(41.8917);
		here.setLongitude(-87.6086);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		ViewReservationActivity ride = openRide(openDrawerEntry(3)).get();
		TestSupport.waitFor(() -> ((TextView) top(ride).getView().findViewById(R.id.txtPickup)).getText().length() > 0);
		top(ride).getView().findViewById(R.id.btnShareLocation).performClick();
		TestSupport.expectToast("The driver can see where you are.");
		// The position is read back from the service to check that the phone's latitude was sent.
		JSONObject detail = new JSONObject(TestSupport.post("ws_GetRideDetail", "{\"UserID\":\"101\",\"ResNum\":\"" + resNum + "\"}"));
		assertEquals(41.8917, detail.getJSONObject("ResDetail").getJSONObject("CustomerGPS").getDouble("Latitude"), 0.00001);
	}

	@Test
	public void aTripRowShowsTheDayOfTheRideInAnyLanguage() throws Exception {
		Locale before = Locale.getDefault();
		// Switches the default locale to Spanish; the row must still show the ride's day of the
		// month as two digits.
		Locale.setDefault(new Locale("es", "ES"));
		try {
			ListView rides = (ListView) openDrawerEntry(3).getView().findViewById(R.id.listview);
			TestSupport.waitFor(() -> position(rides, resNum) >= 0);
			View row = rides.getAdapter().getView(position(rides, resNum), null, rides);
			Calendar tomorrow = Calendar.getInstance();
			tomorrow.add(Calendar.DATE, 1);
			assertEquals(String.format("%02d", tomorrow.get(Calendar.DAY_OF_MONTH)), ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
		} finally {
			// Restores the default locale, so it does not carry over into other tests in the same
			// process.
			Locale.setDefault(before);
		}
	}

	@Test
	public void historyTakesAnEndOnItsStartDayButRefusesAStartAfterItsEnd() throws Exception {
		Fragment history = openDrawerEntry(4);
		history.getView().findViewById(R.id.txtStartDate).performClick();
		// Start and end are both two days back; an end on the start day is accepted, and the end
		// label shows the end_date string plus the date, in upper case.
		TestSupport.chooseDate(-2);
		history.getView().findViewById(R.id.txtEndDate).performClick();
		TestSupport.chooseDate(-2);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -2);
		assertEquals((activity.getString(R.string.end_date) + new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault()).format(day.getTime()))
				.toUpperCase(Locale.getDefault()), ((TextView) history.getView().findViewById(R.id.txtEndDate)).getText().toString());

		history.getView().findViewById(R.id.txtStartDate).performClick();
		// A start of tomorrow lies after the chosen end, so the screen refuses it with the
		// error_start_date dialog.
		TestSupport.chooseDate(1);
		TestSupport.expectDialog(activity.getString(R.string.error_start_date));
	}
}
