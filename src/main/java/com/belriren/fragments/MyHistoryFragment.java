/*
 * Shows the signed-in customer's past rides for a date range and lets the user change that range.
 * onCreateView sets the range to the last seven days through today, reads the stored customer
 * record and posts a history request through the shared NetworManager. onSuccess matches the reply
 * by historyRequestId and fills the ListView through CustomAdapter. Picking a new start or end
 * date in showDateDialog checks it against today and the other bound, then sends the request
 * again. The fragment registers as a network listener in onCreateView and onResume and removes
 * itself in onStop.
 */
package com.belriren.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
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
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;
import com.belriren.views.MyTextView;
import com.google.gson.Gson;
import com.splunk.mint.Mint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHistoryFragment extends Fragment implements View.OnClickListener, Requestlistener {

	/**
	 * Id returned by the latest addRequest call; onSuccess ignores replies with any other id, so a
	 * reply to an older request is dropped once a newer one has been sent. Being static, it is
	 * shared by all instances of this fragment.
	 */
	public static int historyRequestId = -1;

	/**
	 * Static, so each onCreateView overwrites them and the date dialog writes to whichever views
	 * were inflated last.
	 */
	private static MyTextView txtStartDate = null;
	private static MyTextView txtEndDate = null;

	private CryptoManager prefManager = null;
	private CustInfoData mCustInfoData = null;
	private NetworManager networManager = null;
	private CustomAdapter mCustomAdapter = null;

	/**
	 * Range bounds as month-day-year strings, sent with the request and parsed back by format; the
	 * defaults built in onCreateView have no zero padding, while dates picked in the dialog are
	 * padded by format.
	 */
	private String fromDate = "";
	private String toDate = "";
	/**
	 * Rows of the current result; the adapter wraps this same list, so a list position is also an
	 * index here for the item click.
	 */
	private ArrayList<RideInfoData> mRideInfoDatas = null;
	private ListView listview = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewMyProfile = inflater.inflate(R.layout.fragment_my_history, container, false);

		Calendar mCalendarFrom = Calendar.getInstance();
		Calendar mCalendarTo = Calendar.getInstance();
		// Seconds and milliseconds are cleared, but only the date fields feed the strings below.
		mCalendarFrom.set(Calendar.SECOND, 0);
		mCalendarFrom.set(Calendar.MILLISECOND, 0);
		mCalendarTo.set(Calendar.SECOND, 0);
		mCalendarTo.set(Calendar.MILLISECOND, 0);
		// Start bound is seven days back; add rolls the month and year over when needed.
		mCalendarFrom.add(Calendar.DATE, -7);

		// Calendar months are zero-based, hence the +1: the fifth day of the fourth month gives
		// "4-5-" followed by the year.
		toDate = (mCalendarTo.get(Calendar.MONTH) + 1) + "-" + mCalendarTo.get(Calendar.DAY_OF_MONTH) + "-" + mCalendarTo.get(Calendar.YEAR);
		fromDate = (mCalendarFrom.get(Calendar.MONTH) + 1) + "-" + mCalendarFrom.get(Calendar.DAY_OF_MONTH) + "-" + mCalendarFrom.get(Calendar.YEAR);

		listview = (ListView) viewMyProfile.findViewById(R.id.listview);
		txtEndDate = (MyTextView) viewMyProfile.findViewById(R.id.txtEndDate);
		txtStartDate = (MyTextView) viewMyProfile.findViewById(R.id.txtStartDate);

		txtStartDate.setOnClickListener(this);
		txtEndDate.setOnClickListener(this);

		txtStartDate.setText((getString(R.string.start_date) + fromDate).toUpperCase());
		txtEndDate.setText((getString(R.string.end_date) + toDate).toUpperCase());

		prefManager = CryptoManager.getInstance(getActivity());
		networManager = NetworManager.getInstance();
		networManager.addListener(this);

		// Gson returns null for the empty default when no customer record is stored, and
		// performGetMyHistory then sends nothing.
		mCustInfoData = new Gson().fromJson(prefManager.getPrefs().getString("custinfo", ""), CustInfoData.class);
		performGetMyHistory();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
				// Opens the reservation screen in history mode for the tapped ride; the row object
				// goes in as a Serializable extra, so the cast fails unless RideInfoData is
				// serializable.
				Intent mIntent = new Intent(getActivity(), ViewReservationActivity.class);
				mIntent.putExtra("getUserID", mCustInfoData.getUserID());
				mIntent.putExtra("isMyHistory", true);
				mIntent.putExtra("mRideInfoDatas", (Serializable) mRideInfoDatas.get(pos));
				startActivity(mIntent);
			}
		});

		return viewMyProfile;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host is cast to MainActivity; any other host, or a failure inside these calls, is
		// caught and reported to Mint instead of crashing.
		try {
			((MainActivity) getActivity()).setTitle("");
			((MainActivity) getActivity()).setBottomBarVisibility(true);
		}
		catch (Exception e) {
			e.printStackTrace();
			Mint.logException(e);
		}
	}

	private void performGetMyHistory() {
		if (mCustInfoData != null) {
			// The progress indicator is turned on before the POST is queued, and the returned id
			// is kept so onSuccess can recognise this reply.
			networManager.setProgressVisible(true);
			historyRequestId = networManager.addRequest(WebServiceRequestBuilder.getMyHistoryRequest(getActivity(), mCustInfoData.getUserID(), fromDate, toDate), RequestMethod.POST, getActivity(), "ws_GetHistoryRides");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txtStartDate:
				showDateDialog(true);
				break;
			case R.id.txtEndDate:
				showDateDialog(false);
				break;
		}
	}

	/**
	 * Parses and formats the range strings in the default locale; used by the dialog and its Done
	 * handler.
	 */
	SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());

	/**
	 * Builds a date-only picker seeded from the bound being edited; if the stored string fails to
	 * parse, the exception is caught below and no dialog appears.
	 */
	private void showDateDialog(final boolean isStartDate) {

		try {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_datetime, null);

			final DatePicker dtPicker = (DatePicker) view.findViewById(R.id.datePicker);
			// The shared dialog layout also holds a time picker, which is hidden here.
			view.findViewById(R.id.timePicker).setVisibility(View.GONE);

			Calendar cal = Calendar.getInstance();
			if (isStartDate) {
				cal.setTime(format.parse(fromDate));
			}
			else {
				cal.setTime(format.parse(toDate));
			}

			dtPicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle(getString(R.string.select_date));
			dialog.setView(view);

			dialog.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {

						// Picked day combined with the current clock time, because getInstance
						// fills the time fields with now.
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, dtPicker.getYear());
						c.set(Calendar.MONTH, dtPicker.getMonth());
						c.set(Calendar.DAY_OF_MONTH, dtPicker.getDayOfMonth());

						Calendar currentCal = Calendar.getInstance();

						Calendar tempCal = Calendar.getInstance();

						// For a start pick the limit is the end date at the current time plus one
						// second, so choosing the same day as the end still passes the check
						// below.
						if (isStartDate) {
							tempCal.setTime(format.parse(toDate));
							tempCal.set(Calendar.HOUR_OF_DAY, currentCal.get(Calendar.HOUR_OF_DAY));
							tempCal.set(Calendar.MINUTE, currentCal.get(Calendar.MINUTE));
							tempCal.set(Calendar.SECOND, currentCal.get(Calendar.SECOND) + 1);
						}
						else {
							// For the end, the start bound goes to now minus one second, just
							// before the picked day's time on the same date.
							tempCal.setTime(format.parse(fromDate));
							tempCal.set(Calendar.HOUR_OF_DAY, currentCal.get(Calendar.HOUR_OF_DAY));
							tempCal.set(Calendar.MINUTE, currentCal.get(Calendar.MINUTE));
							tempCal.set(Calendar.SECOND, currentCal.get(Calendar.SECOND) - 1);
						}

						Log.e("time", currentCal.getTimeInMillis() + " | " + c.getTimeInMillis() + " | " + tempCal.getTimeInMillis() + " " + isStartDate);

						// Accepts a pick only if it is not in the future and, for a start date,
						// not after the end date, or, for an end date, not before the start date.
						// For example, with the end three days ago, a start pick of two days ago
						// fails the second clause and shows error_start_date.
						if (currentCal.getTimeInMillis() >= c.getTimeInMillis() &&
								(!isStartDate || c.getTimeInMillis() <= tempCal.getTimeInMillis()) &&
								(isStartDate || c.getTimeInMillis() >= tempCal.getTimeInMillis())) {
							if (isStartDate) {
								fromDate = format.format(c.getTime());
								txtStartDate.setText((getString(R.string.start_date) + fromDate).toUpperCase(Locale.getDefault()));
							}
							else {
								toDate = format.format(c.getTime());
								txtEndDate.setText((getString(R.string.end_date) + toDate).toUpperCase(Locale.getDefault()));
							}
							// Only an accepted pick re-queues the request, carrying both bounds.
							performGetMyHistory();
						}
						else {
							Log.e("time", currentCal.getTimeInMillis() + " | " + c.getTimeInMillis() + " | " + tempCal.getTimeInMillis() + " " + isStartDate);

							if (isStartDate) {
								Toast.displayError(getActivity(), getString(R.string.error_start_date));
							}
							else {
								Toast.displayError(getActivity(), getString(R.string.error_end_date));
							}
						}
					}
					catch (Exception e) {
						// A parse failure of the other bound lands here, and the pick is dropped
						// without a message.
						e.printStackTrace();
					}
				}
			});

			dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			dialog.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onSuccess(int id, final String response) {
		// A body that is empty, or a fragment that is not added, falls through to the
		// invalid_response toast at the end, whatever the request id.
		if (isAdded() && !Utils.isEmpty(response)) {

			if (id == historyRequestId) {
				try {
					JSONObject jObjResponse = new JSONObject(response);
					JSONObject jObjStatus = jObjResponse.getJSONObject("ReturnStatus");

					// Created before the status check, so both branches below bind an adapter to
					// this list.
					mRideInfoDatas = new ArrayList<>();

					// Status code 1 counts as success; each RideInfo entry is mapped to
					// RideInfoData by Gson.
					if (jObjStatus.getInt("Code") == 1) {

						JSONArray jAryRideInfo = jObjResponse.getJSONArray("RideInfo");
						for (int i = 0; i < jAryRideInfo.length(); i++) {
							RideInfoData mRideInfoData = new Gson().fromJson(jAryRideInfo.getJSONObject(i).toString(), RideInfoData.class);
							mRideInfoDatas.add(mRideInfoData);
						}

						mCustomAdapter = new CustomAdapter(mRideInfoDatas);
						listview.setAdapter(mCustomAdapter);
					}
					else {
						// Shows the server's Message text; the empty adapter set next clears any
						// rows from an earlier range.
						DialogHelper.popupMessage(getActivity(), "", jObjStatus.getString("Message"), getString(R.string.ok), null, null, null, true);
						mCustomAdapter = new CustomAdapter(mRideInfoDatas);
						listview.setAdapter(mCustomAdapter);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					// Malformed JSON or a missing key shows the exception text to the user.
					Toast.displayError(getActivity(), e.toString());
				}
			}
		}
		else {
			Toast.displayMessage(getActivity(), R.string.invalid_response);
		}
	}

	public void onResume() {
		super.onResume();
		// Registers again because onStop removes this listener.
		networManager = NetworManager.getInstance();
		networManager.addListener(this);
	}

	public void onStop() {
		super.onStop();
		networManager.removeListeners(this);
	}

	@Override
	public void onError(int id, String message) {
		if (isAdded()) {
			Toast.displayError(getActivity(), message);
		}
	}

	/**
	 * Binds each RideInfoData to a row_trips row, reusing recycled rows through ViewHolder tags;
	 * it keeps the list it was given rather than a copy.
	 */
	public class CustomAdapter extends BaseAdapter {

		private ArrayList<RideInfoData> mArrayList = null;
		private LayoutInflater vi;

		public CustomAdapter(ArrayList<RideInfoData> mRideInfoDatas) {
			mArrayList = mRideInfoDatas;
			// Uses the support Fragment's own layout inflater.
			vi = getLayoutInflater(null);
		}

		public int getCount() {
			return mArrayList.size();
		}

		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			// A new row is inflated and its views looked up once; recycled rows reuse the holder
			// stored in their tag.
			if (v == null) {
				v = vi.inflate(R.layout.row_trips, null);

				holder = new ViewHolder();
				holder.txtMonth = (MyTextView) v.findViewById(R.id.txtMonth);
				holder.txtDate = (MyTextView) v.findViewById(R.id.txtDate);
				holder.txtTime = (MyTextView) v.findViewById(R.id.txtTime);
				holder.txtTripType = (MyTextView) v.findViewById(R.id.txtTripType);
				holder.txtFullAddress = (MyTextView) v.findViewById(R.id.txtFullAddress);
				holder.txtResNum = (MyTextView) v.findViewById(R.id.txtResNum);
				holder.txtResStatus = (MyTextView) v.findViewById(R.id.txtResStatus);
				v.setTag(holder);
			}
			else {
				holder = (ViewHolder) v.getTag();
			}

			RideInfoData mRideInfoData = mArrayList.get(position);
			if (mRideInfoData != null) {

				try {
					// Server times are read as US month/day/year with a 12-hour clock; the display
					// formats use the default locale, so month names follow the device language.
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
					SimpleDateFormat newDateFormat = new SimpleDateFormat("dd");
					SimpleDateFormat newMonthFormat = new SimpleDateFormat("MMMM");
					SimpleDateFormat newTimeFormat = new SimpleDateFormat("hh:mm a");

					// Falls back to the current time if getResTime cannot be parsed, so the row
					// still shows a date.
					Date mDate = new Date(System.currentTimeMillis());
					try {
						mDate = dateFormat.parse(mRideInfoData.getResTime());
					}
					catch (ParseException e) {
						e.printStackTrace();
					}
					holder.txtMonth.setText(newMonthFormat.format(mDate).toUpperCase());
					holder.txtDate.setText(newDateFormat.format(mDate).toUpperCase());
					holder.txtTime.setText(newTimeFormat.format(mDate).toUpperCase());
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Trip type codes 1, 2 and 3 map to labels; any other value blanks the field so a
				// recycled row does not keep an old label.
				if (mRideInfoData.getTripType().equalsIgnoreCase("1")) {
					holder.txtTripType.setText(getString(R.string.trip_type_1_one_way_trip).toUpperCase());
				}
				else if (mRideInfoData.getTripType().equalsIgnoreCase("2")) {
					holder.txtTripType.setText(getString(R.string.trip_type_2_round_trip).toUpperCase());
				}
				else if (mRideInfoData.getTripType().equalsIgnoreCase("3")) {
					holder.txtTripType.setText(getString(R.string.trip_type_3_hourly_trip).toUpperCase());
				}
				else {
					holder.txtTripType.setText("");
				}

				holder.txtFullAddress.setText(mRideInfoData.getPickupLocation().getFullAddress().toUpperCase());
				holder.txtResNum.setText((getString(R.string.reservation) + " " + mRideInfoData.getResNum()).toUpperCase());

				holder.txtResStatus.setText(mRideInfoData.getResStatus().toUpperCase());
			}

			return v;
		}
	}

	/**
	 * Row view cache stored in each row's tag by getView.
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
