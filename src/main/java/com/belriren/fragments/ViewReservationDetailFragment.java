/*
 * Shows the read-only details of one reservation, taken as a serializable ResDetailData under the
 * key "data". onActivityCreated restores the data, with saved state first, then sets the
 * ViewReservationActivity title and hides its home button. It then fills the text views, skipping
 * empty values so the layout's own text stays. The car type is first shown as its raw code, then
 * replaced by the matching name from a car-type list cached as JSON in CryptoManager's
 * preferences. The OK button pops the back stack, and onDestroy puts the title and back indicator
 * back.
 */
package com.belriren.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belriren.R;
import com.belriren.ViewReservationActivity;
import com.belriren.data.CarTypeData;
import com.belriren.data.ResDetailData;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;
import com.belriren.views.MyTextView;
import com.google.gson.Gson;
import com.splunk.mint.Mint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ViewReservationDetailFragment extends Fragment {
	/**
	 * The reservation being shown. It is set only by getBundle and written back in
	 * onSaveInstanceState.
	 */
	private ResDetailData mResDetailData = null;
	private CarTypeData mCarTypeData = null;
	private MyTextView txtResNum = null;
	private MyTextView txtFirstName = null;
	private MyTextView txtLastName = null;
	private MyTextView txtPhoneno = null;
	private MyTextView txtPickup = null;
	private MyTextView txtDropOff = null;
	private MyTextView txtDate = null;
	private MyTextView txtCarType = null;
	private MyTextView txtSpeReq = null;
	private MyTextView txtNote = null;
	private Button btnOk = null;
	/**
	 * Source of the cached car-type JSON read under "cartypeslist".
	 */
	private CryptoManager prefManager = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View mView = inflater.inflate(R.layout.fragment_view_reservation_details, container, false);
	
		txtResNum = (MyTextView) mView.findViewById(R.id.txtResNum);
		txtFirstName = (MyTextView) mView.findViewById(R.id.txtFirstName);
		txtLastName = (MyTextView) mView.findViewById(R.id.txtLastName);
		txtPhoneno = (MyTextView) mView.findViewById(R.id.txtPhoneno);
		txtPickup = (MyTextView) mView.findViewById(R.id.txtPickup);
		txtDropOff = (MyTextView) mView.findViewById(R.id.txtDropOff);
		txtDate = (MyTextView) mView.findViewById(R.id.txtDate);
		txtCarType = (MyTextView) mView.findViewById(R.id.txtCarType);
		txtSpeReq = (MyTextView) mView.findViewById(R.id.txtSpeReq);
		txtNote = (MyTextView) mView.findViewById(R.id.txtNote);
		btnOk = (Button)mView.findViewById(R.id.btnOk);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the previous screen; this fragment's onDestroy then restores the
				// action bar.
				getFragmentManager().popBackStack();
			}
		});
		
		return mView;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (savedInstanceState != null) {
			getBundle(savedInstanceState);
		} else {
			getBundle(getArguments());
		}
		
		// Kept in its own try so a failure here, such as a ClassCastException when the host is
		// another activity, is logged to Mint and the fields are still filled.
		try {
			((ViewReservationActivity) getActivity()).setTitle(R.string.trip_details);
			
			((ViewReservationActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
			((ViewReservationActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.transparent);
			
		} catch (Exception e) {
			e.printStackTrace();
			Mint.logException(e);
		}
		
		try {
			prefManager = CryptoManager.getInstance(getActivity());
			
			if (mResDetailData != null) {
				
				if (!Utils.isEmpty(mResDetailData.getResNum())) {
					txtResNum.setText(mResDetailData.getResNum());
				}
				if (!Utils.isEmpty(mResDetailData.getFirstName())) {
					txtFirstName.setText(mResDetailData.getFirstName());
				}
				if (!Utils.isEmpty(mResDetailData.getLastName())) {
					txtLastName.setText(mResDetailData.getLastName());
				}
				if (!Utils.isEmpty(mResDetailData.getPhoneNum())) {
					// The country code is joined directly in front of the number before
					// formatting, for example "1" + "5551234567" becomes "15551234567".
					txtPhoneno.setText(PhoneNumberUtils.formatNumber(mResDetailData.getPhoneCountryCode()+ mResDetailData.getPhoneNum()));
				}
				// A null location object throws into the outer catch. That skips every later field
				// and shows an error toast.
				if (!Utils.isEmpty(mResDetailData.getPickupLocation().getFullAddress())) {
					txtPickup.setText(mResDetailData.getPickupLocation().getFullAddress());
				}
				if (!Utils.isEmpty(mResDetailData.getDropOffLocation().getFullAddress())) {
					txtDropOff.setText(mResDetailData.getDropOffLocation().getFullAddress());
				}
				if (!Utils.isEmpty(mResDetailData.getCarType())) {
					txtCarType.setText(mResDetailData.getCarType());
				}
				if (!Utils.isEmpty(mResDetailData.getAdditionalNote())) {
					txtNote.setText(mResDetailData.getAdditionalNote());
				}
				
				// Getting the special request
				String speReqText = "";
				// Joins the requests with ", " and leaves no trailing separator: ["Child seat",
				// "Water"] gives "Child seat, Water". A null or empty list gives "", which still
				// replaces the view's text.
				if (mResDetailData.getSpecialRequest()!=null && !mResDetailData.getSpecialRequest().isEmpty()) {
					for (int j = 0; j < mResDetailData.getSpecialRequest().size(); j++) {
						if(j==mResDetailData.getSpecialRequest().size()-1){
							speReqText += mResDetailData.getSpecialRequest().get(j);
						}else{
							speReqText += mResDetailData.getSpecialRequest().get(j)+", ";
						}
					}
				}
				
				txtSpeReq.setText(speReqText);
				
				// Setting the date and time in 'MMM dd, yyyy hh:mm a' string format
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a",Locale.US);
				SimpleDateFormat newDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a",Locale.getDefault());
				Date date=new Date(System.currentTimeMillis());
				
				try {
					date = dateFormat.parse(mResDetailData.getResTime());
					txtDate.setText(newDateFormat.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// The "" default makes Gson return null, which the check below handles.
				mCarTypeData = new Gson().fromJson(prefManager.getPrefs().getString("cartypeslist", ""), CarTypeData.class);
				
				if(mCarTypeData != null && mCarTypeData.getVehicleList() != null && !mCarTypeData.getVehicleList().isEmpty()){	
					// Compares every entry case-insensitively with the reservation's code and does
					// not break, so the last matching name wins. If none matches, the raw code set
					// earlier stays.
					for (int i = 0; i < mCarTypeData.getVehicleList().size(); i++) {
						if (!Utils.isEmpty(mResDetailData.getCarType())) {
							if (mResDetailData.getCarType().equalsIgnoreCase(mCarTypeData.getVehicleList().get(i).getCarTypeCode())) {
								txtCarType.setText(mCarTypeData.getVehicleList().get(i).getCarTypeName());
							}
						}
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			Mint.logException(e);
			Toast.displayError(getActivity(), "ViewReservationDetailFragment : " + e.toString());
		}
		
	}

	private void getBundle(Bundle bundle) {
		try {
			// A missing key gives null, leaving mResDetailData null so onActivityCreated fills
			// nothing. A null bundle throws and is caught here.
			mResDetailData = (ResDetailData) bundle.getSerializable("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Uses the same key that getBundle reads.
			outState.putSerializable("data", mResDetailData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores the title, home button and back indicator that onActivityCreated changed, and
	 * assumes the host is still a ViewReservationActivity.
	 */
	@Override
	public void onDestroy() {
		((ViewReservationActivity) getActivity()).setTitle(R.string.view_reservation);
		
		((ViewReservationActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		((ViewReservationActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		super.onDestroy();
	}
}
