/*
 * Shows one reservation. It reads the arguments, sends the detail request and wires eight buttons
 * to onClick. Every service call goes through send and is remembered by the id NetworManager
 * returns; onSuccess tells the answers apart only by comparing that id with the request-id fields,
 * and each answer updates its own view or opens a dialog. resDetailData stays null until the
 * detail answer arrives, so details, the driver's name, the cancel choice and a new pick-up depend
 * on it. The fragment listens to NetworManager from onCreateView until onDestroyView.
 */
package com.belriren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriren.R;
import com.belriren.data.CustomerAddressesData;
import com.belriren.data.ResDetailData;
import com.belriren.data.RideInfoData;
import com.belriren.data.VehicleLocationData;
import com.belriren.data.VehiclePathData;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.DialogHelper;
import com.belriren.utils.GeoUtils;
import com.belriren.utils.Toast;
import com.belriren.views.ConnectAlertDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One reservation as ViewReservationActivity opens it ("userId", "isMyHistory",
 * "mRideInfoDatas"): it loads the ride from the service and offers its details and receipt; an
 * upcoming ride also offers the driver, the vehicle's position and path, a new pick-up address,
 * waiting, sharing the customer's position, a call, and cancelling.
 */
public class ViewReservationFragment extends Fragment implements View.OnClickListener, Requestlistener {

	/**
	 * Set from the arguments in onCreateView; rideInfoData must not be null there, since its
	 * reservation number is read at once and by every request.
	 */
	private String userId = "";
	private boolean isMyHistory = true;
	private RideInfoData rideInfoData = null;
	/**
	 * Null until the first detail answer; a changed pick-up is written into it before it is sent
	 * back to the service.
	 */
	private ResDetailData resDetailData = null;

	private TextView txtResNum = null, txtResState = null, txtPickup = null, txtResTime = null, txtDriver = null, txtVehicle = null;
	private ImageView imgDriver = null;
	private NetworManager networManager = null;
	/**
	 * Each holds the id of the latest request of its kind, or -1 until that request is sent; a
	 * newer request of the same kind replaces the id, so an older answer no longer matches any
	 * branch.
	 */
	private int detailRequestId = -1, receiptRequestId = -1, driverPictureRequestId = -1, stateRequestId = -1,
			locationRequestId = -1, pathRequestId = -1, changePickupRequestId = -1, waitRequestId = -1,
			cancelRequestId = -1, followRequestId = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_view_reservation, container, false);
		// getArguments() must not be null here; ViewReservationActivity supplies all three keys.
		userId = getArguments().getString("userId");
		isMyHistory = getArguments().getBoolean("isMyHistory", true);
		rideInfoData = (RideInfoData) getArguments().getSerializable("mRideInfoDatas");

		txtResNum = (TextView) view.findViewById(R.id.txtResNum);
		txtResState = (TextView) view.findViewById(R.id.txtResState);
		txtPickup = (TextView) view.findViewById(R.id.txtPickup);
		txtResTime = (TextView) view.findViewById(R.id.txtResTime);
		txtDriver = (TextView) view.findViewById(R.id.txtDriver);
		txtVehicle = (TextView) view.findViewById(R.id.txtVehicle);
		imgDriver = (ImageView) view.findViewById(R.id.imgDriver);
		txtResNum.setText(getString(R.string.reservation) + " " + rideInfoData.getResNum());

		// Every button in this list sends its clicks to onClick below.
		int[] buttons = { R.id.btnDetails, R.id.btnReceipt, R.id.btnVehicleLocation, R.id.btnWaitForMe,
				R.id.btnChangePickup, R.id.btnShareLocation, R.id.btnCallDriver, R.id.btnCancelRide };
		for (int id : buttons) {
			view.findViewById(id).setOnClickListener(this);
		}
		// A past ride only has its details and receipt.
		view.findViewById(R.id.lnrActions).setVisibility(isMyHistory ? View.GONE : View.VISIBLE);

		networManager = NetworManager.getInstance();
		// Paired with removeListeners in onDestroyView; answers that still come in while the
		// fragment is detached are dropped by the isAdded checks.
		networManager.addListener(this);
		networManager.setProgressVisible(true);
		// The ride's details are asked for as soon as the screen opens; showDetail runs when the
		// answer comes.
		detailRequestId = networManager.addRequest(WebServiceRequestBuilder.getTripsDetailRequest(getActivity(), userId,
				rideInfoData.getResNum()), RequestMethod.POST, getActivity(), WebServiceRequestBuilder.METHOD_GETRIDEDETAIL);
		return view;
	}

	@Override
	public void onDestroyView() {
		networManager.removeListeners(this);
		super.onDestroyView();
	}

	/**
	 * Shows the progress indicator for each request and returns the id that onSuccess matches
	 * against.
	 */
	private int send(HashMap<String, String> request, String method) {
		networManager.setProgressVisible(true);
		return networManager.addRequest(request, RequestMethod.POST, getActivity(), method);
	}

	/**
	 * Needs resDetailData with a pick-up location and vehicle info.
	 */
	private void showDetail() {
		txtResState.setText(resDetailData.getResState() + " " + resDetailData.getResStatus());
		txtPickup.setText(resDetailData.getPickupLocation().getFullAddress());
		txtResTime.setText(resDetailData.getResTime());
		txtDriver.setText(resDetailData.getVehicleInfo().getDriverName());
		// trim drops the spaces left by empty trailing or leading parts: "Black", "Make", "Model"
		// and an empty plate give "Black Make Model".
		txtVehicle.setText(String.format(Locale.US, "%s %s %s %s", resDetailData.getVehicleInfo().getVehicleColor(),
				resDetailData.getVehicleInfo().getVehicleMake(), resDetailData.getVehicleInfo().getVehicleModel(),
				resDetailData.getVehicleInfo().getLicensePlateNum()).trim());
	}

	/** Shows a text that the service sent, such as the receipt, in a dialog. */
	private void showInfo(String title, CharSequence message) {
		InfoDialogFragment dialogFragment = new InfoDialogFragment();
		dialogFragment.setDialog(new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, null).create());
		dialogFragment.show(getFragmentManager(), "info");
	}

	@Override
	public void onClick(View v) {
		// Read once here for every case; the cancel listener reads it again when the user
		// confirms.
		String resNum = rideInfoData.getResNum();
		switch (v.getId()) {
		case R.id.btnDetails:
			// Before the detail answer arrives, this button does nothing.
			if (resDetailData != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", resDetailData);
				ViewReservationDetailFragment detailFragment = new ViewReservationDetailFragment();
				detailFragment.setArguments(bundle);
				getFragmentManager().beginTransaction().add(R.id.fragmentContainer, detailFragment).addToBackStack(null).commit();
			}
			break;
		case R.id.btnReceipt:
			receiptRequestId = send(WebServiceRequestBuilder.getRideReceiptRequest(getActivity(), userId, resNum),
					WebServiceRequestBuilder.METHOD_GETRIDERECEIPT);
			break;
		// Four requests leave at once and may be answered in any order; each answer updates only
		// its own view, the state replacing txtResState and the location replacing txtVehicle.
		case R.id.btnVehicleLocation:
			stateRequestId = send(WebServiceRequestBuilder.getResStateRequest(getActivity(), userId, resNum),
					WebServiceRequestBuilder.METHOD_GETRESSTATE);
			driverPictureRequestId = send(WebServiceRequestBuilder.getDriverPictureRequest(getActivity(), userId, resNum),
					WebServiceRequestBuilder.METHOD_GETDRIVERPICTURE);
			locationRequestId = send(WebServiceRequestBuilder.getVehicleLocationRequest(getActivity(), userId, resNum),
					WebServiceRequestBuilder.METHOD_GETVEHICLELOCATION);
			pathRequestId = send(WebServiceRequestBuilder.getVehiclePathRequest(getActivity(), userId, resNum),
					WebServiceRequestBuilder.METHOD_GETVEHICLEPATH);
			break;
		case R.id.btnWaitForMe:
			waitRequestId = send(WebServiceRequestBuilder.getResDriverWaitForMeRequest(getActivity(), userId, resNum),
					WebServiceRequestBuilder.METHOD_RESDRIVERWAITFORME);
			break;
		case R.id.btnShareLocation:
			followRequestId = send(WebServiceRequestBuilder.getUploadGPSLocationRequest(getActivity(), userId, resNum),
					WebServiceRequestBuilder.METHOD_FOLLOW_CUSTOMER_LOCATION);
			break;
		case R.id.btnChangePickup:
			askNewPickup();
			break;
		case R.id.btnCallDriver:
			ConnectAlertDialog callDialog = new ConnectAlertDialog(getActivity());
			// An empty message until the details have loaded.
			callDialog.setMessage(resDetailData == null ? "" : resDetailData.getVehicleInfo().getDriverName());
			callDialog.setCallVendorButton();
			callDialog.setNegativeButton(R.string.cancel);
			callDialog.show();
			break;
		case R.id.btnCancelRide:
			new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_cancel_ride)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A ride that may still be cancelled is cancelled at once; otherwise the
							// dispatcher is asked to cancel it.
							boolean canCancel = resDetailData == null || "Y".equalsIgnoreCase(resDetailData.getCanCancel());
							// Set only when the user confirms, so an earlier cancel answer no
							// longer matches.
							cancelRequestId = canCancel
									? send(WebServiceRequestBuilder.getCancelReservationRequest(getActivity(), userId, rideInfoData.getResNum()),
											WebServiceRequestBuilder.METHOD_CANCELRESERVATION)
									: send(WebServiceRequestBuilder.getResCancelRequest(getActivity(), userId, rideInfoData.getResNum()),
											WebServiceRequestBuilder.METHOD_RESCANCELREQUEST);
						}
					}).setNegativeButton(R.string.no, null).show();
			break;
		}
	}

	/** Asks for the new pick-up address, finds it and sends it for this ride. */
	private void askNewPickup() {
		// Reuses the forgot-password layout; its email field holds the address.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_forgot_password, null);
		((TextView) view.findViewById(R.id.txtTitle)).setText(R.string.new_pickup);
		final EditText edtAddress = (EditText) view.findViewById(R.id.edtEmail);
		new AlertDialog.Builder(getActivity()).setView(view).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						findNewPickup(edtAddress.getText().toString().trim());
					}
				}).show();
	}

	private void findNewPickup(final String address) {
		// The address is looked up off the main thread; any exception there becomes null and shows
		// the error toast.
		new AsyncTask<Void, Void, CustomerAddressesData>() {
			@Override
			protected CustomerAddressesData doInBackground(Void... params) {
				try {
					return GeoUtils.getAddress(getActivity(), address);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(CustomerAddressesData found) {
				// The fragment may have left the screen during the lookup; without loaded details
				// there is nothing to change, so the address is dropped without a message.
				if (!isAdded() || resDetailData == null) {
					return;
				}
				if (found == null) {
					Toast.displayMessage(getActivity(), R.string.error_finding_location);
					return;
				}
				// The whole detail object, with the new address and its airport flag, is what the
				// change request sends.
				resDetailData.setPickupLocation(found.getAddress());
				resDetailData.setIsAirportPU(found.getAddress().isAirport() ? "Y" : "N");
				changePickupRequestId = send(WebServiceRequestBuilder.getChangePULocationRequest(getActivity(), resDetailData),
						WebServiceRequestBuilder.METHOD_CHANGE_PU_LOCATION);
			}
		}.execute();
	}

	@Override
	public void onSuccess(int id, String response) {
		// Late answers for a fragment that has gone are ignored.
		if (!isAdded()) {
			return;
		}
		try {
			JSONObject jObjResponse = new JSONObject(response);
			JSONObject jObjStatus = jObjResponse.getJSONObject("ReturnStatus");
			// A Code other than 1 shows the service's message and skips every branch below.
			if (jObjStatus.getInt("Code") != 1) {
				DialogHelper.popupMessage(getActivity(), "", jObjStatus.getString("Message"), getString(R.string.ok), null, null, null, true);
				return;
			}
			Gson gson = new Gson();
			if (id == detailRequestId) {
				resDetailData = gson.fromJson(jObjResponse.getJSONObject("ResDetail").toString(), ResDetailData.class);
				showDetail();
			} else if (id == receiptRequestId) {
				showInfo(getString(R.string.receipt), Html.fromHtml(jObjResponse.getString("Receipt")));
			} else if (id == driverPictureRequestId) {
				// If the decoded bytes are not an image, decodeByteArray returns null and the
				// picture is cleared.
				byte[] picture = Base64.decode(jObjResponse.getString("Picture"), Base64.DEFAULT);
				imgDriver.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
			} else if (id == stateRequestId) {
				txtResState.setText(jObjResponse.getString("ResState") + " " + jObjResponse.getString("ResStatus"));
			} else if (id == locationRequestId) {
				VehicleLocationData location = gson.fromJson(jObjResponse.getJSONObject("VehicleLocation").toString(),
						VehicleLocationData.class);
				// R.string.vehicle_location takes latitude, longitude and ETA in that order.
				txtVehicle.setText(getString(R.string.vehicle_location, location.getGPS().getLatitude(),
						location.getGPS().getLongitude(), location.getETA()));
			} else if (id == pathRequestId) {
				List<VehiclePathData> path = gson.fromJson(jObjResponse.getJSONArray("VehiclePath").toString(),
						new TypeToken<List<VehiclePathData>>() {
						}.getType());
				StringBuilder text = new StringBuilder();
				for (VehiclePathData point : path) {
					// One line per point with five decimals: a latitude of 40.7127753 prints as
					// 40.71278. The trim below drops the last newline.
					text.append(String.format(Locale.US, "%s %s: %.5f, %.5f\n", point.getFuncTime(), point.getFuncCode(),
							point.getGPS().getLatitude(), point.getGPS().getLongitude()));
				}
				showInfo(getString(R.string.vehicle_path), text.toString().trim());
			} else if (id == changePickupRequestId || id == waitRequestId || id == followRequestId || id == cancelRequestId) {
				// Changing the pick-up, waiting, sharing the position and cancelling all answer
				// with the service's message; the ride is then read again.
				Toast.displayMessage(getActivity(), jObjStatus.getString("Message"));
				// Waiting and sharing the position end with the toast; only these two reload the
				// details.
				if (id == changePickupRequestId || id == cancelRequestId) {
					// The list of trips that opened this ride reads it again.
					getActivity().setResult(Activity.RESULT_OK);
					// The new id replaces the old one, so onSuccess routes this answer to
					// showDetail again.
					detailRequestId = send(WebServiceRequestBuilder.getTripsDetailRequest(getActivity(), userId,
							rideInfoData.getResNum()), WebServiceRequestBuilder.METHOD_GETRIDEDETAIL);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.displayError(getActivity(), e.toString());
		}
	}

	@Override
	public void onError(int id, String error) {
		// Network errors for any request are shown only while the fragment is attached.
		if (isAdded()) {
			Toast.displayError(getActivity(), error);
		}
	}
}
