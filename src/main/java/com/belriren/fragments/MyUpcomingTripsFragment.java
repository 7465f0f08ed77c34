/*
 * Shows the signed-in customer's upcoming rides in a list and refreshes them from a web service
 * while the screen is in the foreground. The customer record comes from preferences. Each fetch
 * goes through the shared NetworManager, and the request id it returns is kept so that onSuccess
 * can pick out the matching response. A timer started in onResume and stopped in onPause polls
 * once a minute. Tapping a row opens the reservation screen, and a RESULT_OK coming back from it
 * triggers a fresh load. The response is parsed into mRideInfoDatas, which CustomAdapter renders
 * through ViewHolder rows.
 */
package com.belriren.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.ViewReservationActivity;
import com.belriren.data.CustInfoData;
import com.belriren.data.RideInfoData;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.DialogHelper;
import com.belriren.utils.Log;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;
import com.belriren.views.MyTextView;
import com.google.gson.Gson;
import com.splunk.mint.Mint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyUpcomingTripsFragment extends Fragment implements Requestlistener {

	private static final String TAG = MyUpcomingTripsFragment.class
			.getSimpleName();

	/**
	 * Request code that onActivityResult matches to recognise a return from the reservation
	 * screen.
	 */
	private static int INTENT_VIEW_RESERVATION = 1;

	/**
	 * Holds -1 until the first request is queued, then the id of the latest upcoming-trips
	 * request; responses with any other id are ignored.
	 */
	public static int upcomingTripsRequestId = -1;

	private CryptoManager prefManager = null;
	private CustInfoData mCustInfoData = null;
	private NetworManager networManager = null;
	private CustomAdapter mCustomAdapter = null;

	/**
	 * Polling interval in milliseconds, used as the fixed-rate period in scheduleTimer.
	 */
	private long timePeriod = 60000; // 1Minutes
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	/**
	 * Stays null until the first response is handled; it is kept while the view is destroyed and
	 * rebuilt, so onActivityCreated can refill the list without a network call.
	 */
	private ArrayList<RideInfoData> mRideInfoDatas = null;

	private ListView listview = null;
	private MyTextView txtNoOfTrips = null;

	/**
	 * Starts with a delay of 0, so one silent fetch (no progress indicator) runs at once and then
	 * another every timePeriod, on the Timer's own thread.
	 */
	private void scheduleTimer() {
		Log.e(TAG, "schedualTimer set");
		try {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					performGetMyUpcomingTrips(false);
				}
			};
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(mTimerTask, 0, timePeriod);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Timer.cancel stops later runs and purge drops cancelled tasks; nulling mTimer makes a repeat
	 * call a no-op until scheduleTimer creates a new Timer.
	 */
	private void cancelScheduleTimer() {
		Log.e(TAG, "schedualTimer cancel");
		try {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelScheduleTimer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefManager = CryptoManager.getInstance(getActivity());
		networManager = NetworManager.getInstance();
		networManager.addListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_upcoming_trips,
				container, false);

		listview = (ListView) view.findViewById(R.id.listview);
		txtNoOfTrips = (MyTextView) view.findViewById(R.id.txtNoOfTrips);

		listview.setOnItemClickListener((new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
									long id) {
				Intent mIntent = new Intent(getActivity(),
						ViewReservationActivity.class);
				mIntent.putExtra("getUserID", mCustInfoData.getUserID());
				mIntent.putExtra("isMyHistory", false);
				mIntent.putExtra("mRideInfoDatas", (Serializable) mRideInfoDatas.get(pos));
				startActivityForResult(mIntent, INTENT_VIEW_RESERVATION);
			}
		}));
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The casts assume the host is MainActivity; any failure here is only logged and reported
		// to Mint, and loading still continues.
		try {
			((MainActivity) getActivity()).setTitle("");
			((MainActivity) getActivity()).setBottomBarVisibility(true);
		} catch (Exception e) {
			e.printStackTrace();
			Mint.logException(e);
		}
		// Rebuilds the customer from JSON stored under "custinfo"; if this leaves mCustInfoData
		// null, performGetMyUpcomingTrips sends nothing.
		mCustInfoData = new Gson().fromJson(prefManager.getPrefs().getString(
				"custinfo", ""), CustInfoData.class);
		if (mRideInfoDatas != null && mRideInfoDatas.size() > 0) {
			txtNoOfTrips.setText("" + mRideInfoDatas.size());
			mCustomAdapter = new CustomAdapter(mRideInfoDatas);
			listview.setAdapter(mCustomAdapter);

		} else {
			performGetMyUpcomingTrips(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("MyUpcommingTrip", "========== onActivityResult ==========");
		if (requestCode == INTENT_VIEW_RESERVATION) {
			// Only a RESULT_OK reload shows progress; a cancelled or other result leaves the
			// current list in place.
			if (resultCode == Activity.RESULT_OK) {
				performGetMyUpcomingTrips(true);
			}
		}
	}

	/**
	 * isProgressable is true for loads the user triggers and false for timer polls, so background
	 * refreshes do not show a progress indicator.
	 */
	private void performGetMyUpcomingTrips(boolean isProgressable) {
		if (mCustInfoData != null) {
			networManager.setProgressVisible(isProgressable);
			upcomingTripsRequestId = networManager
					.addRequest(WebServiceRequestBuilder
									.getMyUpcomingTripsRequest(getActivity(),
											mCustInfoData.getUserID()),
							RequestMethod.POST, getActivity(),
							"ws_GetUpcomingRides");
		}
	}

	@Override
	public void onSuccess(int id, String response) {
		// Responses that arrive after the fragment is detached are dropped, since getActivity and
		// the views could no longer be used.
		if (isAdded()){
			if (!Utils.isEmpty(response)) {
				if (id == upcomingTripsRequestId) {
					try {
						// The list is replaced before parsing, so an error status or a parse
						// failure leaves an empty list rather than the previous rides.
						mRideInfoDatas = new ArrayList<RideInfoData>();
						JSONObject jObjResponse = new JSONObject(response);
						JSONObject jObjStatus = jObjResponse
								.getJSONObject("ReturnStatus");
						if (jObjStatus.getInt("Code") == 1) {
							JSONArray jAryRideInfo = jObjResponse
									.getJSONArray("RideInfo");
							// For a RideInfo array of 3 entries, the header shows "3", the badge
							// count stored in preferences becomes 3, and three rows are built.
							txtNoOfTrips.setText("" + jAryRideInfo.length());
							prefManager
									.getPrefs()
									.edit()
									.putInt("upcoming_trips_badge_count",
											jAryRideInfo.length()).commit();
							for (int i = 0; i < jAryRideInfo.length(); i++) {
								RideInfoData mRideInfoData = new Gson()
										.fromJson(jAryRideInfo.getJSONObject(i)
												.toString(), RideInfoData.class);
								mRideInfoDatas.add(mRideInfoData);
							}
							mCustomAdapter = new CustomAdapter(mRideInfoDatas);
							listview.setAdapter(mCustomAdapter);
						} else {
							// With an error status the list is emptied and the server's Message is
							// shown in a popup.
							mCustomAdapter = new CustomAdapter(mRideInfoDatas);
							listview.setAdapter(mCustomAdapter);
							DialogHelper.popupMessage(getActivity(), "",
									jObjStatus
											.getString("Message"),
									getString(R.string.ok), null, null, null,
									true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// The list was already replaced, so the rows are rebuilt from it too.
						mCustomAdapter = new CustomAdapter(mRideInfoDatas);
						listview.setAdapter(mCustomAdapter);
						Toast.displayError(getActivity(), e.toString());
					}
				}
			} else if (id == upcomingTripsRequestId) {
				Toast.displayMessage(getActivity(), R.string.invalid_response);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		networManager = NetworManager.getInstance();
		networManager.addListener(this);
		// Polling resumes on each return to the foreground; onPause stops it again, so only one
		// Timer exists between these two calls.
		scheduleTimer();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs after onPause, so the listener is removed once the timer has already stopped
		// queuing requests.
		networManager.removeListeners(this);
	}

	@Override
	public void onError(int id, String message) {
		// Errors are shown for every request id this listener receives, not only the
		// upcoming-trips one.
		if (isAdded()){
			Toast.displayError(getActivity(), message);		
		}
	}

	/**
	 * Renders the list it is given by reference, with one row per ride; the item id is simply the
	 * row position.
	 */
	public class CustomAdapter extends BaseAdapter {

		private ArrayList<RideInfoData> mArrayList = null;

		private LayoutInflater inflater;

		public CustomAdapter(ArrayList<RideInfoData> mRideInfoDatas) {
			mArrayList = mRideInfoDatas;
			inflater = getLayoutInflater(null);
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;
			// Looks up the seven row views only when a new row is inflated; recycled rows get them
			// back from the tag.
			if (v == null) {
				v = inflater.inflate(R.layout.row_trips, null);
				holder = new ViewHolder();
				holder.txtMonth = (MyTextView) v.findViewById(R.id.txtMonth);
				holder.txtDate = (MyTextView) v.findViewById(R.id.txtDate);
				holder.txtTime = (MyTextView) v.findViewById(R.id.txtTime);
				holder.txtTripType = (MyTextView) v
						.findViewById(R.id.txtTripType);
				holder.txtFullAddress = (MyTextView) v
						.findViewById(R.id.txtFullAddress);
				holder.txtResNum = (MyTextView) v.findViewById(R.id.txtResNum);
				holder.txtResStatus = (MyTextView) v
						.findViewById(R.id.txtResStatus);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			RideInfoData mRideInfoData = mArrayList.get(position);
			if (mRideInfoData != null) {
				try {
					// Parses getResTime in US 12-hour form, then formats the full month name, a
					// two-digit day and an hh:mm a time in the default locale; each result is
					// upper-cased.
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"MM/dd/yyyy hh:mm a", Locale.US);
					SimpleDateFormat newDateFormat = new SimpleDateFormat("dd");
					SimpleDateFormat newMonthFormat = new SimpleDateFormat(
							"MMMM");
					SimpleDateFormat newTimeFormat = new SimpleDateFormat(
							"hh:mm a");
					Date mDate = new Date(System.currentTimeMillis());
					// If parsing fails, mDate stays at the current time, so the row shows today's
					// date and time instead of leaving the fields blank.
					try {
						mDate = dateFormat.parse(mRideInfoData.getResTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					holder.txtMonth.setText(newMonthFormat.format(mDate)
							.toUpperCase());
					holder.txtDate.setText(newDateFormat.format(mDate)
							.toUpperCase());
					holder.txtTime.setText(newTimeFormat.format(mDate)
							.toUpperCase());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Trip type codes "1", "2" and "3" map to one-way, round and hourly labels; any
				// other value clears the label, which matters because rows are reused.
				if (mRideInfoData
						.getTripType()
						.equalsIgnoreCase("1")) {
					holder.txtTripType.setText(getString(
							R.string.trip_type_1_one_way_trip).toUpperCase());
				} else if (mRideInfoData
						.getTripType()
						.equalsIgnoreCase("2")) {
					holder.txtTripType.setText(getString(
							R.string.trip_type_2_round_trip).toUpperCase());
				} else if (mRideInfoData
						.getTripType()
						.equalsIgnoreCase("3")) {
					holder.txtTripType.setText(getString(
							R.string.trip_type_3_hourly_trip).toUpperCase());
				} else {
					holder.txtTripType.setText("");
				}

				holder.txtFullAddress.setText(mRideInfoData
						.getPickupLocation().getFullAddress().toUpperCase());
				holder.txtResNum.setText((getString(R.string.reservation) + " " + mRideInfoData
						.getResNum()).toUpperCase());
				holder.txtResStatus.setText(mRideInfoData.getResStatus()
						.toUpperCase());
			}
			return v;
		}
	}

	/**
	 * Static so that it holds no reference to the fragment; each field caches one view from
	 * row_trips.
	 */
	private static class ViewHolder {
		public MyTextView txtMonth = null;
		public MyTextView txtDate = null;
		public MyTextView txtTime = null;
		public MyTextView txtTripType = null;
		public MyTextView txtFullAddress = null;
		public MyTextView txtResNum = null;
		public MyTextView txtResStatus = null;
	}
}
