/*
 * Shows a contact form, checks it, posts it as a network request and, when the reply reports
 * success, replaces itself with ContactUsSentFragment carrying the entered details. onCreateView
 * binds the views and sets the phone rules from the country code, onActivityCreated fills the four
 * spinners, and a submit click runs the checks that end in sendContactUsInfoRequest. The fragment
 * registers with the shared NetworManager in onResume and removes itself in onStop and onDestroy,
 * and replies reach onSuccess or onError, which match them by the stored request id. Tapping the
 * country code opens a picker activity, and its result switches the phone formatting.
 */
package com.belriren.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belriren.CountryCodeListActivity;
import com.belriren.R;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.DialogHelper;
import com.belriren.utils.Log;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;

import org.json.JSONObject;

public class ContactUsFragment extends Fragment implements View.OnClickListener, Requestlistener {

	private static final String TAG = ContactUsFragment.class.getName();

	/**
	 * Request code for the country picker; onActivityResult acts only on results that carry it
	 * with RESULT_OK.
	 */
	private static final int INTENT_COUNTRY_CODE = 1;

	private TextView txtCountryCode = null;
	private EditText edtName = null;
	private EditText edtPhoneNo = null;
	private EditText edtEmail = null;
	private EditText edtCompany = null;
	private EditText edtBestTimeToCall = null;
	private EditText edtAdditionalInfo = null;

	private Spinner spnIndustry = null;
	private Spinner spnNoOfEmployee = null;
	private Spinner spnPrimaryServiceArea = null;
	private Spinner spnAnnualTransBudget = null;

	/**
	 * Shared instance fetched in onCreate; onResume, onStop and the send path all rely on it being
	 * set by then.
	 */
	private NetworManager networManager = null;
	/**
	 * Id returned by addRequest for the latest submission, -1 before any send; onSuccess compares
	 * reply ids with it so replies to other requests on the shared manager are ignored.
	 */
	private int contactUsRequestId = -1;
	/**
	 * A single watcher instance, so the exact object added for "+1" can later be removed when
	 * another code is picked; a fresh instance could not be removed.
	 */
	private PhoneNumberFormattingTextWatcher mWatcher = new PhoneNumberFormattingTextWatcher();
	/**
	 * Filled in onActivityCreated; validation treats position 0 of each spinner as "nothing
	 * chosen".
	 */
	private String[] arrayIndustry = null;
	private String[] arrayNoOfEmployee = null;
	private String[] arrayPrimaryServiceArea = null;
	private String[] arrayAnnualTransBudget = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get instance of NetworManager
		networManager = NetworManager.getInstance();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Add listener
		networManager.addListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Remove listener
		networManager.removeListeners(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Remove listener
		networManager.removeListeners(this);
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root.
		View view = inflater.inflate(R.layout.fragment_contact_us, null);
		edtName = (EditText) view.findViewById(R.id.edtName);
		edtPhoneNo = (EditText) view.findViewById(R.id.edtPhoneNo);
		edtEmail = (EditText) view.findViewById(R.id.edtEmail);
		edtCompany = (EditText) view.findViewById(R.id.edtCompany);
		spnIndustry = (Spinner) view.findViewById(R.id.spnIndustry);
		spnNoOfEmployee = (Spinner) view.findViewById(R.id.spnNoOfEmployee);
		spnPrimaryServiceArea = (Spinner) view.findViewById(R.id.spnPrimaryServiceArea);
		spnAnnualTransBudget = (Spinner) view.findViewById(R.id.spnAnnualTransBudget);
		edtBestTimeToCall = (EditText) view.findViewById(R.id.edtBestTimeToCall);
		edtAdditionalInfo = (EditText) view.findViewById(R.id.edtAdditionalInfo);
		txtCountryCode = (TextView) view.findViewById(R.id.txtCountryCode);

		view.findViewById(R.id.btnSubmit).setOnClickListener(this);
		txtCountryCode.setOnClickListener(this);

		// For "+1" the formatting watcher inserts separators, so the limit is 14 to fit e.g.
		// "(555) 123-4567"; any other code takes 10 raw characters with no formatting.
		if (txtCountryCode.getText().toString().trim().equals("+1")) {
			edtPhoneNo.addTextChangedListener(mWatcher);
			edtPhoneNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });
		} else {
			edtPhoneNo.removeTextChangedListener(mWatcher);
			edtPhoneNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		}
		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		 // Read here rather than in onCreateView because the spinners already exist and the
		 // fragment is attached, so getResources and getActivity are usable.
		 arrayIndustry = getResources().getStringArray(R.array.industry);
		 arrayNoOfEmployee = getResources().getStringArray(R.array.no_of_employee);
		 arrayPrimaryServiceArea = getResources().getStringArray(R.array.primary_service);
		 arrayAnnualTransBudget = getResources().getStringArray(R.array.annual_trans_budget);

		spnIndustry.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, arrayIndustry));
		spnNoOfEmployee.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, arrayNoOfEmployee));
		spnPrimaryServiceArea.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, arrayPrimaryServiceArea));
		spnAnnualTransBudget.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, arrayAnnualTransBudget));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plays the picker's exit animation, mirroring the slide_in_bottom used when it was opened
		// in onClick.
		getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == INTENT_COUNTRY_CODE) {
			// The picker returns the code without a plus, e.g. "1", so it is prefixed to become
			// "+1" for the check below.
			txtCountryCode.setText("+" + data.getStringExtra("code"));
			if (txtCountryCode.getText().toString().trim().equals("+1")) {
				edtPhoneNo.addTextChangedListener(mWatcher);
				edtPhoneNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });
			} else {
				edtPhoneNo.removeTextChangedListener(mWatcher);
				edtPhoneNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
				// Separators left by the watcher are stripped, turning "(555) 123-4567" into
				// "5551234567", so the number fits the 10 character limit set just above.
				edtPhoneNo.setText(PhoneNumberUtils.stripSeparators(edtPhoneNo.getText().toString().trim()));
			}
		}
	}

	/**
	 * Check all the validations and send the contact us request.
	 */
	private void sendContactUsInfo() {
		// Checks run in a fixed order and only the first failure is reported: empty required text
		// fields, then spinners still at position 0, then email format, then phone digit count.
		// Only if all pass is the request sent; additional info is optional.
		try {
			if (edtName.getText().toString().trim().equals("")) {
				showError(edtName);
			} else if (edtPhoneNo.getText().toString().trim().equals("")) {
				showError(edtPhoneNo);
			} else if (edtEmail.getText().toString().trim().equals("")) {
				showError(edtEmail);
			} else if (edtCompany.getText().toString().trim().equals("")) {
				showError(edtCompany);
			}  else if (spnIndustry.getSelectedItemPosition()==0) {
				Toast.displayMessage(getActivity(), R.string.enter_industry);
			} else if (spnNoOfEmployee.getSelectedItemPosition()==0) {
				Toast.displayMessage(getActivity(), R.string.enter_no_of_employee);
			} else if (spnPrimaryServiceArea.getSelectedItemPosition()==0) {
				Toast.displayMessage(getActivity(), R.string.enter_primary_service_area);
			} else if (spnAnnualTransBudget.getSelectedItemPosition()==0) {
				Toast.displayMessage(getActivity(), R.string.enter_annual_trans_budget);
			} else if (edtBestTimeToCall.getText().toString().trim().equals("")) {
				showError(edtBestTimeToCall);
			} else if (!Utils.isValidEmail(edtEmail.getText().toString().trim())) {
				Toast.displayMessage(getActivity(), R.string.enter_valid_email);
			} else if (PhoneNumberUtils.stripSeparators(edtPhoneNo.getText().toString().trim()).length() < 10) {
				Toast.displayMessage(getActivity(), R.string.enter_valid_phone);
			} else {
				// The phone goes out as typed, separators included, and the spinners send their
				// visible label text rather than their position.
				sendContactUsInfoRequest(edtName.getText().toString().trim(), edtPhoneNo.getText().toString().trim(), edtEmail.getText().toString().trim(), edtCompany.getText().toString().trim(), spnIndustry.getSelectedItem().toString(), spnNoOfEmployee.getSelectedItem().toString(),
						spnPrimaryServiceArea.getSelectedItem().toString(), spnAnnualTransBudget.getSelectedItem().toString(), edtBestTimeToCall.getText().toString().trim(), edtAdditionalInfo.getText().toString().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error in sendContactUsInfo : " + e.toString());
		}
	}

	/**
	 * Set Required Error message.
	 * 
	 * @param edtText
	 */
	private void showError(EditText edtText) {
		try {
			// The message is built from the please_enter string plus the field's hint, so each
			// field's hint must name it.
			if (edtText.getText().toString().trim().equals("")) {
				Toast.displayError(getActivity(), getString(R.string.please_enter) + " " + edtText.getHint());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Contact us request.
	 * 
	 * @param name
	 * @param phoneNo
	 * @param email
	 * @param companyName
	 * @param industry
	 * @param numberOfEmp
	 * @param primaryServiceArea
	 * @param annualBudget
	 * @param bestTimeToCall
	 * @param additionalInfo
	 */
	private void sendContactUsInfoRequest(String name, String phoneNo, String email, String companyName, String industry, String numberOfEmp, String primaryServiceArea, String annualBudget, String bestTimeToCall, String additionalInfo) {
		// Skipped when the fragment is detached, since the request builder and addRequest need
		// getActivity; the returned id is kept for matching the reply.
		if (isAdded()) {
			networManager.setProgressVisible(true);
			contactUsRequestId = networManager.addRequest(WebServiceRequestBuilder.getContactUsRequest(getActivity(), name, phoneNo, email, companyName, industry, numberOfEmp, primaryServiceArea, annualBudget, bestTimeToCall, additionalInfo), RequestMethod.POST, getActivity(), "ws_CorporateContactUs");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.belriren.listeners.Requestlistener#onSuccess(int,
	 * java.lang.String)
	 */
	@Override
	public void onSuccess(int id, String response) {
		try {
			// An empty reply to this fragment's request shows invalid_response; empty or filled
			// replies with other ids are ignored.
			if (isAdded() && !Utils.isEmpty(response)) {
				Log.i(TAG, "Response =>> " + response);
				// If request is for contact us
				if (id == contactUsRequestId) {
					// The reply must be JSON with a ReturnStatus object holding Code and Message;
					// Code 1 is success, any other code shows Message in a dialog, and a missing
					// key throws and is handled in the catch below.
					JSONObject jObjResponse = new JSONObject(response);
					// Retrieve return status
					JSONObject jObjStatus = jObjResponse.getJSONObject("ReturnStatus");
					// If status code is 1.
					if (jObjStatus.getInt("Code") == 1) {
						// Display success message.
						Toast.displayMessage(getActivity(), jObjStatus.getString("Message"));
						// Retrieve account details
						JSONObject jObjEmployee = jObjResponse;

						// Account number and name are read from the top level of the reply, not
						// from inside ReturnStatus.
						String accountNumber = jObjEmployee.getString("AccountNum");
						String accountName = jObjEmployee.getString("AccountName");

						// Values are read from the views when the reply arrives, so edits made
						// after pressing submit are what gets passed on.
						Bundle bundle = new Bundle();
						bundle.putString("name", edtName.getText().toString().trim());
						bundle.putString("countryCode", txtCountryCode.getText().toString().trim());
						bundle.putString("phone", edtPhoneNo.getText().toString().trim());
						bundle.putString("email", edtEmail.getText().toString().trim());
						bundle.putString("accountNo", accountNumber);
						bundle.putString("accountName", accountName);
						
						ContactUsSentFragment contactUsFragment = new ContactUsSentFragment();
						contactUsFragment.setArguments(bundle);
						
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						// Drops the top back stack entry before the replace, so the confirmation
						// takes that place instead of stacking above it and back does not return
						// to the filled form.
						fragmentManager.popBackStack();
						fragmentManager.beginTransaction().addToBackStack(ContactUsSentFragment.class.getName()).replace(R.id.fragmentContainer, contactUsFragment).commit();

					} else {
						// Display error message.
						DialogHelper.popupMessage(getActivity(), "", jObjStatus.getString("Message"), getString(R.string.ok), null, null, null, true);
					}
				}
			} else if (id == contactUsRequestId) {
				Toast.displayMessage(getActivity(), R.string.invalid_response);
			}
		} catch (Exception e) {
			// Any failure here, including JSON parsing errors, is logged and shown to the user as
			// its raw exception text.
			e.printStackTrace();
			Log.e(TAG, e.toString());
			Toast.displayError(getActivity(), e.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.belriren.listeners.Requestlistener#onError(int,
	 * java.lang.String)
	 */
	@Override
	public void onError(int id, String message) {
		// Shown for every request id, not only contactUsRequestId, as long as the fragment is
		// attached.
		if (isAdded()) {
			Toast.displayError(getActivity(), message);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// Check required validations and send the contact us request.
			sendContactUsInfo();
			break;
		case R.id.txtCountryCode:
			// Started for a result so onActivityResult receives the chosen code under
			// INTENT_COUNTRY_CODE.
			Intent intent = new Intent(getActivity(), CountryCodeListActivity.class);
			startActivityForResult(intent, INTENT_COUNTRY_CODE);
			getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
			break;
		}
	}
}
