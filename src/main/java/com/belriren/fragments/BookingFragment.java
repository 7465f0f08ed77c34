/*
 * Builds the trip step by step in the shared MainActivity.bookingData. The gallery sets the trip
 * type, and typing in an address field searches GeoUtils in the background; a chosen address goes
 * into the booking and the recent list. The date dialog sets the reservation time, and next()
 * checks everything, adds the stored customer's details and moves on. Address lists come from two
 * JSON arrays in the preferences, "favorite_addresses" and "recentaddresses", rebuilt from
 * "custinfo" or from the service. Background lookups check isAdded() before touching views, since
 * the screen may be gone by then.
 */
package com.belriren.fragments;

import android.app.AlertDialog;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.SpecialRequestActivity;
import com.belriren.adapters.CircleGalleryAdapter;
import com.belriren.adapters.FollowAddressAdapter;
import com.belriren.adapters.GetAddressAdapter;
import com.belriren.data.ConstantData;
import com.belriren.data.CustInfoData;
import com.belriren.data.CustomerAddressesData;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.GeoUtils;
import com.belriren.utils.KeyboardUtils;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;
import com.belriren.views.TouchableWrapper;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The booking screen: the kind of trip, the pick-up and drop-off addresses (searched through
 * GeoUtils, or taken from the customer's favourite and recent addresses), airline and flight of an
 * airport pick-up, the hours of an hourly trip, the date and time, and special requests. It fills
 * MainActivity.bookingData and goes on to the car list. With the "from" argument "pickup",
 * "dropoff", "restime" or "spereq" it edits that one part and returns to the review; "returntrip"
 * opens it on a booking that is already filled in.
 */
public class BookingFragment extends Fragment implements View.OnClickListener, Requestlistener,
		GetAddressAdapter.OnFavoriteListner {

	/**
	 * Which field a chosen address fills; also passed to GetAddressAdapter.
	 */
	private static final int TYPE_PICKUP = 1, TYPE_DROPOFF = 2;
	private static final int INTENT_SPECIAL_REQUEST = 1;
	/**
	 * Format of ResTime as stored and shown: month/day/year with 12-hour time and AM/PM. Locale.US
	 * keeps digits and AM/PM markers the same whatever the device language.
	 */
	private final SimpleDateFormat resTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

	private EditText edtPickup = null, edtDropoff = null, edtAirline = null, edtFlightNumber = null, edtHours = null;
	private TextView txtDateTime = null;
	private LinearLayout lnrAirport = null, lnrHours = null;
	private ListView lstAddress = null;
	private CircleGalleryAdapter galleryAdapter = null;

	/**
	 * The "from" argument; it stays empty for a fresh booking, so none of the equals() checks
	 * below match then.
	 */
	private String from = "";
	/**
	 * The field the next selected address goes to. Focus and typing change it, and selectAddress
	 * reads it once when it starts.
	 */
	private int searchType = TYPE_PICKUP;
	/**
	 * True while the code itself writes an address into a field, so SearchWatcher does not search
	 * that text.
	 */
	private boolean settingText = false;
	/**
	 * The latest autocomplete lookup; each keystroke cancels it and starts a new one.
	 */
	private AsyncTask<String, Void, ArrayList<CustomerAddressesData>> searchTask = null;
	private CryptoManager prefManager = null;
	private NetworManager networManager = null;
	/** The look-ups in the background use the app's context, which outlives this screen. */
	private Context context = null;
	/**
	 * Ids of this screen's own requests, -1 until sent; onSuccess and onError ignore any other id.
	 */
	private int favoriteRequestId = -1, addressesRequestId = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_booking, container, false);
		prefManager = CryptoManager.getInstance(getActivity());
		networManager = NetworManager.getInstance();
		context = getActivity().getApplicationContext();
		// With no arguments or no "from", from stays empty.
		if (getArguments() != null && getArguments().getString("from") != null) {
			from = getArguments().getString("from");
		}

		edtPickup = (EditText) view.findViewById(R.id.edtPickup);
		edtDropoff = (EditText) view.findViewById(R.id.edtDropoff);
		edtAirline = (EditText) view.findViewById(R.id.edtAirline);
		edtFlightNumber = (EditText) view.findViewById(R.id.edtFlightNumber);
		edtHours = (EditText) view.findViewById(R.id.edtHours);
		txtDateTime = (TextView) view.findViewById(R.id.txtDateTime);
		lnrAirport = (LinearLayout) view.findViewById(R.id.lnrAirport);
		lnrHours = (LinearLayout) view.findViewById(R.id.lnrHours);

		Gallery galBookingType = (Gallery) view.findViewById(R.id.galBookingType);
		// Each gallery item gets a third of the screen width, e.g. 360 px on a screen 1080 px
		// wide.
		galleryAdapter = new CircleGalleryAdapter(getActivity(), getResources().getDisplayMetrics().widthPixels / 3);
		galBookingType.setAdapter(galleryAdapter);
		galBookingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// The value from checkPosition plus one is the trip type, so 2 gives "3", the
				// hourly type that shows the hours field.
				setTripType(String.valueOf(galleryAdapter.checkPosition(position) + 1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Touching the address list while typing puts the keyboard away.
		lstAddress = new ListView(getActivity());
		TouchableWrapper wrapper = new TouchableWrapper(getActivity());
		wrapper.setTouchListener(new TouchableWrapper.OnTouchListener() {
			@Override
			public void onTouch() {
				// Hides the keyboard of whichever field is being searched.
				KeyboardUtils.hideKeyboard(searchType == TYPE_PICKUP ? edtPickup : edtDropoff);
			}

			@Override
			public void onRelease() {
			}
		});
		wrapper.addView(lstAddress);
		((FrameLayout) view.findViewById(R.id.frmAddressList)).addView(wrapper);
		lstAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Row 0 of a search result is its heading.
				if (parent.getAdapter() instanceof GetAddressAdapter && position == 0) {
					return;
				}
				selectAddress((CustomerAddressesData) parent.getAdapter().getItem(position));
			}
		});

		// Each field gets its own watcher and focus listener that carry its type, so one class
		// serves both fields.
		edtPickup.addTextChangedListener(new SearchWatcher(TYPE_PICKUP));
		edtDropoff.addTextChangedListener(new SearchWatcher(TYPE_DROPOFF));
		edtPickup.setOnFocusChangeListener(new FocusListener(TYPE_PICKUP));
		edtDropoff.setOnFocusChangeListener(new FocusListener(TYPE_DROPOFF));
		txtDateTime.setOnClickListener(this);
		view.findViewById(R.id.txtSpecialRequests).setOnClickListener(this);
		view.findViewById(R.id.btnNext).setOnClickListener(this);

		// Shows the booking's current trip type: "3" selects position 2. An empty or unparsable
		// type falls back to 1, which is position 0, and max keeps a "0" from giving -1.
		galBookingType.setSelection(Math.max(0, parseInt(MainActivity.bookingData.getTripType(), 1) - 1));
		showBooking();
		showSavedAddresses();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.booking);
		// Only on first creation, so a recreated screen does not open the special requests a
		// second time.
		if (from.equals("spereq") && savedInstanceState == null) {
			openSpecialRequests();
		}
		locate();
	}

	/**
	 * Takes the device's last known position for the requests, and for a new trip with no pick-up
	 * yet offers the address there as the pick-up and the places nearby.
	 */
	private void locate() {
		// Without coarse location permission, it only asks for it and returns with no position.
		if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			getActivity().requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 0);
			return;
		}
		Location last = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// No last fix from the network provider leaves the stored position as it was.
		if (last == null) {
			return;
		}
		ConstantData.LATITUDE = last.getLatitude();
		ConstantData.LONGITUDE = last.getLongitude();
		ConstantData.SPEED = last.getSpeed();
		ConstantData.BEARING = last.getBearing();
		// A pick-up already chosen is kept; only the position is updated.
		if (!Utils.isEmpty(MainActivity.bookingData.getPickupLocation().getFullAddress())) {
			return;
		}
		new AsyncTask<Void, Void, ArrayList<CustomerAddressesData>>() {
			@Override
			protected ArrayList<CustomerAddressesData> doInBackground(Void... params) {
				try {
					ArrayList<CustomerAddressesData> places = new ArrayList<CustomerAddressesData>();
					// A failing nearby search leaves the empty list, so the address at the
					// position is offered alone. A failing reverse lookup goes to the outer catch
					// and yields null, so nothing is shown.
					try {
						places = GeoUtils.getNearByLocations(context, ConstantData.LATITUDE, ConstantData.LONGITUDE);
					} catch (Exception e) {
						// No places nearby: the address here is still the pick-up.
					}
					places.add(0, GeoUtils.getAddressFromLatLng(context, ConstantData.LATITUDE, ConstantData.LONGITUDE));
					return places;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<CustomerAddressesData> places) {
				// Checked again after the lookup, because the screen may be gone or the customer
				// may have chosen a pick-up meanwhile.
				if (!isAdded() || places == null || !Utils.isEmpty(MainActivity.bookingData.getPickupLocation().getFullAddress())) {
					return;
				}
				// The first entry, the address at the position itself, becomes the pick-up.
				useAddress(TYPE_PICKUP, places.get(0));
				// The address here heads the list of the places nearby.
				lstAddress.setAdapter(new GetAddressAdapter(getActivity(), places, true, BookingFragment.this, TYPE_PICKUP));
			}
		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause.
		networManager.addListener(this);
	}

	@Override
	public void onPause() {
		networManager.removeListeners(this);
		super.onPause();
	}

	/** Shows what the booking already holds: a trip being edited or a return trip. */
	private void showBooking() {
		// setText keeps these writes from starting searches.
		setText(edtPickup, MainActivity.bookingData.getPickupLocation().getFullAddress());
		setText(edtDropoff, MainActivity.bookingData.getDropOffLocation().getFullAddress());
		edtAirline.setText(MainActivity.bookingData.getAirlineName());
		edtFlightNumber.setText(MainActivity.bookingData.getFlightNumber());
		lnrAirport.setVisibility(MainActivity.bookingData.getIsAirportPU() ? View.VISIBLE : View.GONE);
		// Hours "0" means the trip is not hourly, and the field is left empty.
		if (!MainActivity.bookingData.getHours().equals("0")) {
			edtHours.setText(MainActivity.bookingData.getHours());
		}
		// An empty ResTime shows the prompt text instead.
		txtDateTime.setText(Utils.isEmpty(MainActivity.bookingData.getResTime()) ? getString(R.string.select_date)
				: MainActivity.bookingData.getResTime());
	}

	private void setTripType(String tripType) {
		MainActivity.bookingData.setTripType(tripType);
		// Only trip type "3" shows the hours field.
		lnrHours.setVisibility(tripType.equals("3") ? View.VISIBLE : View.GONE);
	}

	private void setText(EditText edt, String text) {
		// The flag is raised around setText because the TextWatcher runs synchronously inside it.
		settingText = true;
		edt.setText(text);
		settingText = false;
	}

	/**
	 * Parses the trimmed text, e.g. " 4 " gives 4; null, empty or non-numeric text gives the
	 * fallback.
	 */
	private static int parseInt(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	/** Lists the customer's favourite addresses, then the recent ones. */
	private void showSavedAddresses() {
		// The favourites are split out of the stored customer only while "favorite_addresses" is
		// empty or absent.
		if (Utils.isEmpty(prefManager.getPrefs().getString("favorite_addresses", null))) {
			try {
				// A missing "custinfo" parses as "{}", which has no addresses, so an empty
				// favourites list is stored.
				JSONArray jArray = new JSONObject(prefManager.getPrefs().getString("custinfo", "{}")).optJSONArray("CustomerAddresses");
				storeFavorites(jArray == null ? new JSONArray() : jArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Favourites come first, then the recent addresses, newest first.
		ArrayList<CustomerAddressesData> list = readAddresses("favorite_addresses");
		list.addAll(readAddresses("recentaddresses"));
		lstAddress.setAdapter(new FollowAddressAdapter(getActivity(), list));
	}

	/**
	 * Splits the customer's addresses as the favourites screen does: the favourites under
	 * "favorite_addresses", the others under "recentaddresses", after the addresses chosen here.
	 */
	private void storeFavorites(JSONArray addresses) throws Exception {
		JSONArray favorites = new JSONArray();
		// Starts from the recent addresses already kept, written out with Gson so that they have
		// the field names of CustomerAddressesData.
		JSONArray recent = new JSONArray(new Gson().toJson(readAddresses("recentaddresses")));
		for (int i = 0; i < addresses.length(); i++) {
			JSONObject address = addresses.getJSONObject(i);
			// optString gives "" for a missing flag, so such an address counts as not a favourite.
			if (address.optString("isFavorite").equalsIgnoreCase("Y")) {
				favorites.put(address);
			} else if (!recent.toString().contains(JSONObject.quote(address.getJSONObject("Address").getString("FullAddress")))) {
				recent.put(address);
			}
		}
		// Both keys are written in one commit, so the two lists are replaced together.
		prefManager.getPrefs().edit().putString("favorite_addresses", favorites.toString())
				.putString("recentaddresses", recent.toString()).commit();
	}

	/**
	 * Reads one stored JSON array into new objects. A missing, empty or unparsable value gives an
	 * empty list, and an entry that fails ends the loop, keeping the entries read before it.
	 */
	private ArrayList<CustomerAddressesData> readAddresses(String key) {
		ArrayList<CustomerAddressesData> list = new ArrayList<CustomerAddressesData>();
		try {
			String stored = prefManager.getPrefs().getString(key, null);
			JSONArray jArray = new JSONArray(Utils.isEmpty(stored) ? "[]" : stored);
			for (int i = 0; i < jArray.length(); i++) {
				list.add(new Gson().fromJson(jArray.getJSONObject(i).toString(), CustomerAddressesData.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Searches the typed text as the customer types it, near the device's position. */
	private class SearchWatcher implements TextWatcher {
		private final int type;

		SearchWatcher(int type) {
			this.type = type;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text written by setText is not searched.
			if (settingText) {
				return;
			}
			// Typing decides which field a selected result fills.
			searchType = type;
			if (searchTask != null) {
				// A cancelled task runs onCancelled instead of onPostExecute, so an older answer
				// never replaces a newer one.
				searchTask.cancel(false);
			}
			// Fewer than three characters after trimming shows the saved addresses instead, e.g.
			// "ab " trims to 2.
			if (s.toString().trim().length() < 3) {
				showSavedAddresses();
				return;
			}
			searchTask = new AsyncTask<String, Void, ArrayList<CustomerAddressesData>>() {
				@Override
				protected ArrayList<CustomerAddressesData> doInBackground(String... keyword) {
					try {
						return GeoUtils.getAutocompleteLocations(context, keyword[0],
								ConstantData.LATITUDE, ConstantData.LONGITUDE);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}

				@Override
				protected void onPostExecute(ArrayList<CustomerAddressesData> result) {
					if (!isAdded() || isCancelled()) {
						return;
					}
					// An empty answer clears the list and tells the customer nothing was found.
					if (result == null || result.isEmpty()) {
						lstAddress.setAdapter(null);
						Toast.displayMessage(getActivity(), R.string.error_finding_location);
						return;
					}
					// A heading row goes first, which is why the click listener ignores row 0 of a
					// GetAddressAdapter.
					CustomerAddressesData heading = new CustomerAddressesData();
					heading.getAddress().setFullAddress(getString(R.string.search_results));
					result.add(0, heading);
					lstAddress.setAdapter(new GetAddressAdapter(getActivity(), result, true, BookingFragment.this, type));
				}
			};
			searchTask.execute(s.toString().trim());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	private class FocusListener implements View.OnFocusChangeListener {
		private final int type;

		FocusListener(int type) {
			this.type = type;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus changes searchType; losing focus leaves it on the last field.
			if (hasFocus) {
				searchType = type;
			}
		}
	}

	/** Takes an address for the field being filled, with its details when it has no position yet. */
	private void selectAddress(final CustomerAddressesData data) {
		// The field is captured now, so a focus change during the lookup does not send the result
		// to the other field.
		final int type = searchType;
		new AsyncTask<Void, Void, CustomerAddressesData>() {
			private String error = null;

			@Override
			protected CustomerAddressesData doInBackground(Void... params) {
				try {
					// A position of exactly 0,0 marks a result that has only its reference. Its
					// details are looked up, keeping the nickname shown in the list.
					if (data.getAddress().getGPS().getLatitude() == 0 && data.getAddress().getGPS().getLongitude() == 0) {
						CustomerAddressesData details = GeoUtils.getLocationDetails(context, data.getAddress().getReferenceNum());
						details.setNickName(data.getNickName());
						return details;
					}
					return data;
				} catch (Exception e) {
					error = e.getMessage();
					return null;
				}
			}

			@Override
			protected void onPostExecute(CustomerAddressesData result) {
				if (!isAdded()) {
					return;
				}
				if (result == null) {
					Toast.displayMessage(getActivity(), error);
					return;
				}
				// The list then goes back to the saved addresses, with this one first among the
				// recent ones.
				useAddress(type, result);
				showSavedAddresses();
			}
		}.execute();
	}

	/** Puts the address in the booking as its pick-up or drop-off, and among the recent ones. */
	private void useAddress(int type, CustomerAddressesData result) {
		// The airport flag is stored as "Y"/"N" text beside the address object.
		String yesNo = result.getAddress().isAirport() ? "Y" : "N";
		if (type == TYPE_PICKUP) {
			MainActivity.bookingData.setPickupLocation(result.getAddress());
			MainActivity.bookingData.setIsAirportPU(yesNo);
			MainActivity.bookingData.setAirportName(result.getAddress().getAirportName());
			// Only a pick-up at an airport shows the airline and flight fields; a drop-off at an
			// airport does not.
			lnrAirport.setVisibility(result.getAddress().isAirport() ? View.VISIBLE : View.GONE);
			setText(edtPickup, result.getAddress().getFullAddress());
		} else {
			MainActivity.bookingData.setDropOffLocation(result.getAddress());
			MainActivity.bookingData.setIsAirportDO(yesNo);
			MainActivity.bookingData.setDOAirportName(result.getAddress().getAirportName());
			setText(edtDropoff, result.getAddress().getFullAddress());
		}
		addRecentAddress(result);
	}

	/** Keeps the last five addresses chosen, newest first. */
	private void addRecentAddress(CustomerAddressesData data) {
		ArrayList<CustomerAddressesData> recent = readAddresses("recentaddresses");
		// Removes every older copy with the same FullAddress, walking backwards so removals do not
		// skip entries.
		for (int i = recent.size() - 1; i >= 0; i--) {
			if (recent.get(i).getAddress().getFullAddress().equals(data.getAddress().getFullAddress())) {
				recent.remove(i);
			}
		}
		recent.add(0, data);
		// Trims to five: with six entries after the insert, index 5, the oldest, is dropped.
		while (recent.size() > 5) {
			recent.remove(5);
		}
		// Stored as Gson JSON, the same form that readAddresses parses.
		prefManager.getPrefs().edit().putString("recentaddresses", new Gson().toJson(recent)).commit();
	}

	/** The star of a search result makes it a favourite of the customer's account. */
	@Override
	public void onFavorite(boolean hasFollowed, final CustomerAddressesData data, int type) {
		// Removing the star does nothing here; only a new favourite is sent.
		if (!hasFollowed) {
			return;
		}
		new AsyncTask<Void, Void, CustomerAddressesData>() {
			@Override
			protected CustomerAddressesData doInBackground(Void... params) {
				try {
					// Any failure of the lookup gives null, which is reported as a location error.
					return GeoUtils.updateLocationDetails(context, data);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(CustomerAddressesData details) {
				if (!isAdded() || details == null) {
					Toast.displayMessage(getActivity(), R.string.error_finding_location);
					return;
				}
				// Sent with id "0" as a new address; its id comes back when the addresses are read
				// again after success.
				details.setAddressID("0");
				// A missing nickname becomes the full address.
				if (Utils.isEmpty(details.getNickName())) {
					details.setNickName(details.getAddress().getFullAddress());
				}
				details.setFavorite("Y");
				((BaseAdapter) lstAddress.getAdapter()).notifyDataSetChanged();
				// Progress is shown for this request, and its id is kept so onSuccess can tell its
				// answer apart.
				networManager.setProgressVisible(true);
				favoriteRequestId = networManager.addRequest(WebServiceRequestBuilder.getFavoriteAddressRequest(getActivity(), details),
						RequestMethod.POST, getActivity(), "ws_SetCustomerAddress");
			}
		}.execute();
	}

	@Override
	public void onSuccess(int id, String response) {
		// Answers to other requests, and answers that arrive once the screen is detached, are
		// ignored.
		if ((id != favoriteRequestId && id != addressesRequestId) || !isAdded()) {
			return;
		}
		try {
			JSONObject jObjResponse = new JSONObject(response);
			// The answer with the address list replaces both stored lists and refreshes the view,
			// with no message.
			if (id == addressesRequestId) {
				storeFavorites(jObjResponse.getJSONArray("CustomerAddresses"));
				showSavedAddresses();
				return;
			}
			// Code 1 counts as success; the service's Message is shown either way.
			if (jObjResponse.getInt("Code") == 1) {
				// The favourites are read again from the service, with the id it gave the new one.
				addressesRequestId = networManager.addRequest(WebServiceRequestBuilder.getAddressRequest(getActivity()),
						RequestMethod.POST, getActivity(), WebServiceRequestBuilder.METHOD_GET_ADDRESS);
			}
			Toast.displayMessage(getActivity(), jObjResponse.getString("Message"));
		} catch (Exception e) {
			// Unparsable JSON or missing keys end here and are shown as an error.
			Toast.displayError(getActivity(), e.toString());
		}
	}

	@Override
	public void onError(int id, String error) {
		// Only errors of this screen's own requests are shown, and only while it is attached.
		if ((id == favoriteRequestId || id == addressesRequestId) && isAdded()) {
			Toast.displayError(getActivity(), error);
		}
	}

	private void showDateTimeDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		new AlertDialog.Builder(getActivity()).setTitle(R.string.select_date).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar c = Calendar.getInstance();
						// Seconds are set to 0, but milliseconds keep the current value, so
						// choosing the current minute gives a time before now, which is refused.
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						// A past time is refused, and the booking keeps its old ResTime.
						if (c.before(Calendar.getInstance())) {
							Toast.displayMessage(getActivity(), R.string.error_past_time);
						} else {
							MainActivity.bookingData.setResTime(resTimeFormat.format(c.getTime()));
							txtDateTime.setText(MainActivity.bookingData.getResTime());
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void openSpecialRequests() {
		startActivityForResult(new Intent(getActivity(), SpecialRequestActivity.class), INTENT_SPECIAL_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, even a cancel, returns to the review when the screen was opened from it.
		if (requestCode == INTENT_SPECIAL_REQUEST && from.equals("spereq")) {
			returnToReview();
		}
	}

	/**
	 * Replaces this screen without adding to the back stack, so Back does not come back here.
	 */
	private void returnToReview() {
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, new ReviewBookingFragment()).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtDateTime:
			showDateTimeDialog();
			break;
		case R.id.txtSpecialRequests:
			openSpecialRequests();
			break;
		case R.id.btnNext:
			next();
			break;
		}
	}

	/** Checks the trip, completes the booking with the customer's details and goes on. */
	private void next() {
		// The checks run in order and only the first failure is shown: the pick-up, then the
		// drop-off (not needed for hourly type "3"), then hours above 0 for an hourly trip, then
		// the time.
		boolean hourly = MainActivity.bookingData.getTripType().equals("3");
		if (Utils.isEmpty(MainActivity.bookingData.getPickupLocation().getFullAddress())) {
			Toast.displayMessage(getActivity(), R.string.enter_pickup);
		} else if (!hourly && Utils.isEmpty(MainActivity.bookingData.getDropOffLocation().getFullAddress())) {
			Toast.displayMessage(getActivity(), R.string.enter_dropoff);
		} else if (hourly && parseInt(edtHours.getText().toString(), 0) <= 0) {
			Toast.displayMessage(getActivity(), R.string.enter_hours);
		} else if (Utils.isEmpty(MainActivity.bookingData.getResTime())) {
			Toast.displayMessage(getActivity(), R.string.select_date);
		} else {
			// Hours are stored normalised, e.g. " 04" becomes "4"; other trips store "0", which
			// showBooking treats as none.
			MainActivity.bookingData.setHours(hourly ? String.valueOf(parseInt(edtHours.getText().toString(), 0)) : "0");
			MainActivity.bookingData.setAirlineName(edtAirline.getText().toString().trim());
			MainActivity.bookingData.setFlightNumber(edtFlightNumber.getText().toString().trim());

			// Needs a stored "custinfo"; Gson gives null for an empty string.
			CustInfoData custInfoData = new Gson().fromJson(prefManager.getPrefs().getString("custinfo", ""), CustInfoData.class);
			MainActivity.bookingData.setUserID(custInfoData.getUserID());
			MainActivity.bookingData.setFirstName(custInfoData.getFirstName());
			MainActivity.bookingData.setLastName(custInfoData.getLastName());
			MainActivity.bookingData.setEmailAddress(custInfoData.getEmailAddress());
			MainActivity.bookingData.setPhoneCountryCode(custInfoData.getPhoneCountryCode());
			MainActivity.bookingData.setPhoneNum(custInfoData.getPhoneNum());
			// CustomerType "1" marks the booking personal, and any other type does not.
			MainActivity.bookingData.setIsPersonal(custInfoData.getCustomerType().equals("1") ? "Y" : "N");
			MainActivity.bookingData.setPaymentType(custInfoData.getPaymentType());
			MainActivity.bookingData.setAccountType(custInfoData.getCustomerType());
			// A corporate account that is charged itself pays with no card.
			MainActivity.bookingData.setFromCorporateCC(custInfoData.getCustomerType().equals("2")
					&& custInfoData.getPaymentType().equals("1"));

			// When a part was edited from the review, only that part changed, so the screen goes
			// straight back.
			if (from.equals("pickup") || from.equals("dropoff") || from.equals("restime")) {
				returnToReview();
			} else {
				// A corporate customer first answers the account's questions.
				Fragment nextFragment = custInfoData.getCustomerType().equals("2") ? new CreditCardSelectCorporateFragment()
						: new CarSelectionListFragment();
				// The next screen is added over this one and put on the back stack, so Back
				// returns to the filled-in booking.
				getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, 0, 0, 0)
						.add(R.id.fragmentContainer, nextFragment).addToBackStack(null).commit();
			}
		}
	}
}
