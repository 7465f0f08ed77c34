package com.belriren.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.adapters.CarTypeListAdapter;
import com.belriren.data.CarData;
import com.belriren.data.CarTypeData;
import com.belriren.data.VehicleListData;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.Log;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the car types returned by the server for the current booking, adding images and names from
 * the cached "cartypeslist" preference.
 */
public class CarSelectionListFragment extends Fragment implements Requestlistener {

	/** Simple name of class for Debug logCat */
	private static final String TAG = CarSelectionListFragment.class.getSimpleName();

	/** ListView to display car list data */
	private ListView listview = null;

	/**
	 * Keyed by car type code, so it can fill in image and name for each car returned by the
	 * server.
	 */
	private HashMap<String, VehicleListData> carImageMap = null;

	/** ArrayList to contain all car request list */
	private ArrayList<CarData> mCarListData = null;

	private CryptoManager prefManager = null;
	private NetworManager networManager = null;

	/** Car request network request id */
	private int carTypeRequestId = -1;

	/** onCreate method to get the manager instances */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**   getting the instance of NetworkManager class  */
		networManager = NetworManager.getInstance();

		/**  Getting the instance of CryptoManager class to get user session saved data  */
		prefManager = CryptoManager.getInstance(getActivity());
	}

	/**  Method called when user come to an application */
	@Override
	public void onResume() {
		super.onResume();
		/**  Log text for Debugging purpose */
		Log.e(TAG, "onCreate");
		/**  Add current fragment listener in NetworkManager listener,  */
		networManager.addListener(this);
	}

	/**  Method called when fragment is no longer visible  */
	@Override
	public void onStop() {
		super.onStop();
		/**  Log text for Debugging purpose */
		Log.e(TAG, "onCreate");
		/**  Remove current fragment listener from NetworkManager listener,  */
		networManager.removeListeners(this);
	}

	/**  Method called when fragment is destroyed  */
	@Override
	public void onDestroy() {
		super.onDestroy();
		/**  Remove current fragment listener from NetworkManager listener,  */
		networManager.removeListeners(this);
	}

	/** Method to create view for display views on current fragment */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View mView = inflater.inflate(R.layout.fragment_car_selection_list, container, false);
		/**   Find listview for listItem */
		listview = (ListView) mView.findViewById(R.id.listview);
		return mView;
	}

	/** onActivityCreated method for initialize the view with required Data  */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/**  Set Header title text for display on header.   */
		((MainActivity) getActivity()).setTitle(R.string.booking);

		carImageMap = new HashMap<>();

		// An empty or missing preference parses to null, so the map stays empty and cars are shown
		// without cached images or names.
		CarTypeData mCarTypeData = new Gson().fromJson(prefManager.getPrefs().getString("cartypeslist", ""), CarTypeData.class);
		if (mCarTypeData != null && mCarTypeData.getVehicleList() != null && !mCarTypeData.getVehicleList().isEmpty()) {
			List<VehicleListData> mVehicleListData = mCarTypeData.getVehicleList();
			for (int i = 0; i < mVehicleListData.size(); i++) {
				carImageMap.put(mVehicleListData.get(i).getCarTypeCode(), mVehicleListData.get(i));
			}
		}

		/**  Call carTypeList method for get car list from server */
		carTypeList();
	}

	/** Method to display a message on dialog */
	private void displayMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				/**  Clear the whole back stack   */
				getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**   call CarTypeList method for car data show in list from web server */
	private void carTypeList() {
		try {
			if (isAdded()) {
				/**  show to progressbar while application is busy, to getting Car list from web server.   */
				networManager.setProgressVisible(true);
				/**  call addRequest method for getting car request from web server. */
				carTypeRequestId = networManager.addRequest(WebServiceRequestBuilder.getCarTypeRequest(getActivity(), MainActivity.bookingData), RequestMethod.POST, getActivity(), "ws_GetCarList");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** onSuccess method called when application call is successfully running   */
	@Override
	public void onSuccess(int id, String response) {
		try {
			// A response that arrives after the fragment is detached is treated as invalid and is
			// not parsed.
			if (!isAdded() || Utils.isEmpty(response)) {
				Toast.displayMessage(getActivity(), R.string.invalid_response);
			} else {
				if (id == carTypeRequestId) {
					/**  Parse car request json data into JSONObject */
					JSONObject jObjResponse = new JSONObject(response);
					// ReturnStatus.Code 0 means failure and 1 means success; any other code leaves
					// the list unchanged.
					if (jObjResponse.getJSONObject("ReturnStatus").getInt("Code") == 0) { // fail
						displayMessage("", jObjResponse.getJSONObject("ReturnStatus").getString("Message"));
						/**  if status is successful */
					} else if (jObjResponse.getJSONObject("ReturnStatus").getInt("Code") == 1) { // success
						mCarListData = new ArrayList<>();
						JSONArray jArray = jObjResponse.getJSONArray("CarList");
						/**   get car data into CarData class object */
						for (int i = 0; i < jArray.length(); i++) {
							CarData data = new Gson().fromJson(jArray.getJSONObject(i).toString(), CarData.class);
							VehicleListData vehicleListData = carImageMap.get(data.getCarTypeCode());
							// Cars whose type code is not in the cache keep whatever image and
							// name the server sent.
							if (vehicleListData != null) {
								data.setImageURL(vehicleListData.getImageURL());
								data.setCarName(vehicleListData.getCarTypeName());
							}
							/**   Add car list data into mCarListData ArrayList */
							mCarListData.add(data);
						}
						/**   Set car list data into list adapter class   */
						listview.setAdapter(new CarTypeListAdapter(getActivity(), mCarListData));
					}
				}
			}
		} catch (Exception e) {
			// Parse errors, including missing JSON keys, end up here and are shown to the user.
			e.printStackTrace();
			Log.e(TAG, e.toString());
			Toast.displayError(getActivity(), e.toString());
		}
	}

	/** onError method called when application getting error in web response */
	@Override
	public void onError(int id, String message) {
		if (isAdded()) {
			Toast.displayError(getActivity(), message);
		}
	}

}
