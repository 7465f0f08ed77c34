/*
 * Lets a signed-in user edit their name and phone number, prefilled from the customer record
 * cached as JSON under "custinfo" in the CryptoManager preferences, and posts the change through
 * the shared NetworManager. The fragment is the manager's listener from onResume until onStop.
 * onSuccess matches the response id against the stored request id, caches the returned customer
 * record and keys, and then, by status code, opens MainActivity, moves on to CreditcardNewFragment
 * or shows a dialog. The "data" JSON and image URI come in through the arguments, survive in saved
 * state and are passed on to the next fragment.
 */
package com.belriren.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriren.CountryCodeListActivity;
import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.RegistrationActivity;
import com.belriren.data.CustInfoData;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.DialogHelper;
import com.belriren.utils.Log;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedVignetteBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class EditRegistrationFragment extends Fragment implements
		View.OnClickListener, Requestlistener {

	private static final String TAG = EditRegistrationFragment.class.getName();
	/**
	 * Request code for the country list; onActivityResult only acts on results carrying it.
	 */
	private static final int INTENT_COUNTRY_CODE = 1;

	private EditText edtFirstName = null;
	private EditText edtLastName = null;
	private EditText edtPhoneNo = null;
	private EditText edtEmail = null;
	private EditText edtConfEmail = null;
	private EditText edtPassword = null;
	private EditText edtConfPassword = null;
	private EditText edtAccountNo = null;
	private EditText edtAccountName = null;
	private TextView txtCountryCode = null;

	private ImageView imvProfile = null;

	private NetworManager networManager = null;
	private CryptoManager prefManager = null;
	/**
	 * Holds -1 until a request is queued; onSuccess ignores responses whose id does not match.
	 */
	private int registrationRequestId = -1;
	private DisplayImageOptions options = null;
	/**
	 * A single watcher instance, so the exact object added for "+1" can be removed again when the
	 * country code changes.
	 */
	private PhoneNumberFormattingTextWatcher mWatcher = new PhoneNumberFormattingTextWatcher();
	private CustInfoData mCustInfoData = null;
	/**
	 * JSON string read for its "Password" field and forwarded unchanged to CreditcardNewFragment.
	 */
	private String userData = null;
	private String imageUri = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		networManager = NetworManager.getInstance();
		prefManager = CryptoManager.getInstance(getActivity());
		// Profile images are drawn rounded and vignetted, with the profile_pic dimension as corner
		// radius and margin_very_small as margin.
		options = new DisplayImageOptions.Builder()
				.displayer(
						new RoundedVignetteBitmapDisplayer(
								getResources().getDimensionPixelSize(
										R.dimen.profile_pic),
								getResources().getDimensionPixelSize(
										R.dimen.margin_very_small))).build();
	}

	@Override
	public void onResume() {
		super.onResume();
		networManager.addListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		networManager.removeListeners(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		networManager.removeListeners(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_edit_registration, container,
				false);

		edtFirstName = (EditText)view.findViewById(R.id.edtFirstName);
		edtLastName = (EditText)view.findViewById(R.id.edtLastName);
		edtPhoneNo = (EditText)view.findViewById(R.id.edtPhoneNo);
		edtEmail = (EditText)view.findViewById(R.id.edtEmail);
		edtPassword = (EditText) view.findViewById(R.id.edtPassword);
		edtAccountNo = (EditText)view.findViewById(R.id.edtAccountNo);
		edtAccountName = (EditText)view.findViewById(R.id.edtAccountName);
		imvProfile = (ImageView)view.findViewById(R.id.imvProfile);
		txtCountryCode = (TextView)view.findViewById(R.id.txtCountryCode);

		view.findViewById(R.id.btnNext).setOnClickListener(this);
		txtCountryCode.setOnClickListener(this);

		// Reads the layout's initial text, before onActivityCreated fills in the cached code. For
		// "+1" the watcher adds separators, so 14 characters are allowed, e.g. "(555) 123-4567";
		// otherwise 10 plain digits.
		if (txtCountryCode.getText().toString().trim().equals("+1"))
		{
			edtPhoneNo.addTextChangedListener(mWatcher);
			edtPhoneNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
		}
		else
		{
			edtPhoneNo.removeTextChangedListener(mWatcher);
			edtPhoneNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});	
		}

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved state wins over the arguments, so values kept in onSaveInstanceState are restored
		// after recreation.
		if (savedInstanceState != null)
		{
			getBundle(savedInstanceState);
		}
		else
		{
			getBundle(getArguments());
		}

		// A "custinfo" record must already be cached, because every field below reads from it
		// directly.
		mCustInfoData = new Gson().fromJson(prefManager.getPrefs().getString("custinfo", ""), CustInfoData.class);

		if (!Utils.isEmpty(imageUri))
		{
			ImageLoader.getInstance().displayImage(imageUri, imvProfile, options, null);
		}

		edtFirstName.setText(mCustInfoData.getFirstName());
		edtLastName.setText(mCustInfoData.getLastName());
		// The code is stored without a plus sign, e.g. "1" becomes "+1".
		txtCountryCode.setText("+"+mCustInfoData.getPhoneCountryCode());
		edtPhoneNo.setText(mCustInfoData.getPhoneNum());
		edtEmail.setText(mCustInfoData.getEmailAddress());

		// A JSONException here is only printed, and the password field keeps its inflated text.
		try {
			edtPassword.setText(new JSONObject(userData).getString("Password"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		edtAccountNo.setText(mCustInfoData.getAccountNum());
		edtAccountName.setText(mCustInfoData.getAccountName());		
	}

	/**
	 * Missing keys give null from getString; a null bundle throws, is caught, and leaves both
	 * fields as they were, so imageUri stays "".
	 */
	private void getBundle(Bundle bundle)
	{
		try {
			userData = bundle.getString("data");
			imageUri = bundle.getString("imageUri");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putString("data", userData);
			outState.putString("imageUri", imageUri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs before the result checks, so the slide-out animation applies even when the list is
		// cancelled.
		getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom); 
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK)
		{
			if(requestCode==INTENT_COUNTRY_CODE)
			{
				// The list returns the code without a plus sign under the "code" extra.
				txtCountryCode.setText("+"+data.getStringExtra("code"));
				if (txtCountryCode.getText().toString().trim().equals("+1"))
				{
					edtPhoneNo.addTextChangedListener(mWatcher);
					edtPhoneNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
				}
				else
				{
					edtPhoneNo.removeTextChangedListener(mWatcher);
					edtPhoneNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
					// Leaving "+1" strips the watcher's separators, so "(555) 123-4567" becomes
					// "5551234567" and fits the 10-character limit.
					edtPhoneNo.setText(PhoneNumberUtils.stripSeparators(edtPhoneNo.getText().toString().trim()));
				}
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.txtCountryCode:
			Intent intent=new Intent(getActivity(), CountryCodeListActivity.class);
			// Starting from the fragment sends the result back to this fragment's
			// onActivityResult.
			startActivityForResult(intent, INTENT_COUNTRY_CODE); 
			getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
			break;
		case R.id.btnNext:

			// Only the first empty field, in the order first name, last name, phone, gets a
			// message; email and password are not checked.
			if (edtFirstName.getText().toString().trim().equals(""))
			{
				showError(edtFirstName);
			}
			else if (edtLastName.getText().toString().trim().equals(""))
			{
				showError(edtLastName);
			}
			else if (edtPhoneNo.getText().toString().trim().equals(""))
			{
				showError(edtPhoneNo);
			}
			else
			{
				updateRegistrationInfo();
			}
			break;
		}
	}

	private void showError(EditText editText)
	{
		try {
			if (editText.getText().toString().trim().equals("")) {
				// The message joins the please_enter string and the field's hint, e.g. "Please
				// enter First Name".
				Toast.displayError(getActivity(), getString(R.string.please_enter) + " " + editText.getHint());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateRegistrationInfo()
	{
		try
		{
			// getActivity() is needed to build and send the request, so nothing is sent while the
			// fragment is detached.
			if (isAdded())
			{
				networManager.setProgressVisible(true);
				// Only first name, last name and the digits-only phone are sent. Any exception
				// leaves no request queued and registrationRequestId unchanged.
				registrationRequestId = networManager.addRequest(WebServiceRequestBuilder.getEditRegistrationRequest(getActivity(), 
						edtFirstName.getText().toString().trim(), 
						edtLastName.getText().toString().trim(), 
						PhoneNumberUtils.stripSeparators(edtPhoneNo.getText().toString().trim())), 
						RequestMethod.POST, getActivity(),
						"ws_UpdateCustomerName");
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onSuccess(int id, String response) {

		try {
			// The else binds to this outer test, so both a detached fragment and an empty response
			// show invalid_response; a response for another id does nothing.
			if (isAdded() && !Utils.isEmpty(response)) {
				if (id == registrationRequestId) {

					JSONObject jObjResponse = new JSONObject(response);
					JSONObject jObjStatus = jObjResponse.getJSONObject("ReturnStatus");
					// Codes 1 and 2 both save the returned record; they differ only in what
					// happens next.
					if (jObjStatus.getInt("Code") == 1 || jObjStatus.getInt("Code") == 2) {

						Toast.displayMessage(getActivity(), jObjStatus.getString("Message"));

						JSONObject jObjCustInfo = jObjResponse.getJSONObject("CustInfo");

						SharedPreferences.Editor editor = prefManager.getPrefs().edit(); 
						editor.putString("custinfo", jObjCustInfo.toString());
						editor.putString("userId", jObjCustInfo.getString("UserID"));
						editor.putString("geoClientId", jObjCustInfo.getString("gglGeoCodeClientId"));
						editor.putString("googleKey", jObjCustInfo.getString("gglGeoCodeKey"));
						editor.putString("placesKey", jObjCustInfo.getString("gglPlaceAndKey"));
						// An absent CCList is saved as an empty string rather than left at its
						// previous value.
						editor.putString("cclist", jObjCustInfo.has("CCList") ? jObjCustInfo.getJSONArray("CCList").toString() : "");
						// Putting null removes the key, clearing the address lists kept for the
						// previous record.
						editor.putString("recentaddresses", null);
						editor.putString("favorite_addresses", null);
						if (jObjCustInfo.has("PromoList"))
						{
							editor.putString("promo_list",  jObjCustInfo.getJSONArray("PromoList").toString());
						}
						// commit() writes synchronously, so MainActivity started below reads the
						// new values.
						editor.commit();

						// Code 1 clears the registration back stack and opens MainActivity on the
						// book-a-car screen, finishing this activity with RESULT_OK.
						if (jObjStatus.getInt("Code") == 1)
						{
							((RegistrationActivity)getActivity()).clearBackStack();
							Intent intent = new Intent(getActivity(), MainActivity.class);
							intent.putExtra("screen_name", getString(R.string.menu_book_a_car));
							getActivity().startActivity(intent);
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();	
						} 
						else 
						{
							// Customer type comes from the record loaded in onActivityCreated, not
							// from the response just saved. Type "1" continues to card entry;
							// other types only see the message.
							if (mCustInfoData.getCustomerType().equals("1")) // retail customer
							{
								Bundle bundle = new Bundle();
								bundle.putBoolean("isCorporateUser", false);
								bundle.putString("data", userData);
								bundle.putString("imageUri", imageUri);

								CreditcardNewFragment registrationFragment = new CreditcardNewFragment();
								registrationFragment.setArguments(bundle);
								getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(CreditcardNewFragment.class.getName()).replace(R.id.fragmentContainer, registrationFragment).commit();
							}
							else
							{
								DialogHelper.popupMessage(getActivity(), "", jObjStatus.getString("Message"), getString(R.string.ok), null, null, null, true);
							}
						}
					} 
					else if (jObjStatus.getInt("Code") == 3)
					{
						// The dialog is not cancelable, and OK finishes the whole activity.
						DialogHelper.popupMessage(getActivity(), "", jObjStatus.getString("Message"), getString(R.string.ok), null, new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getActivity().finish();								
							}
						}, null, false);	
					}
					else if (jObjStatus.getInt("Code") == 4)
					{
						// Code 4 goes straight to card entry without saving anything from the
						// response.
						Bundle bundle = new Bundle();
						bundle.putBoolean("isCorporateUser", false);
						bundle.putString("data", userData);
						bundle.putString("imageUri", imageUri);

						CreditcardNewFragment registrationFragment = new CreditcardNewFragment();
						registrationFragment.setArguments(bundle);
						getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(CreditcardNewFragment.class.getName()).replace(R.id.fragmentContainer, registrationFragment).commit();
					}
					else if (jObjStatus.getInt("Code") == 0)
					{
						// Compared case-insensitively with a fixed server message; only that text
						// leads to card entry.
						if (jObjStatus.getString("Message").equalsIgnoreCase("Must provide Credit Card Info for Retail Registeration")) { 
							Bundle bundle = new Bundle();
							bundle.putBoolean("isCorporateUser", false);
							bundle.putString("data", userData);
							bundle.putString("imageUri", imageUri);

							CreditcardNewFragment registrationFragment = new CreditcardNewFragment();
							registrationFragment.setArguments(bundle);
							getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(CreditcardNewFragment.class.getName()).replace(R.id.fragmentContainer, registrationFragment).commit();

						} else {
							DialogHelper.popupMessage(getActivity(), "", jObjStatus.getString("Message"), getString(R.string.ok), null, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Any other code 0 message pops back to before
									// TermsAndConditionsFragment, removing it and everything above
									// it.
									getFragmentManager().popBackStack(TermsAndConditionsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
								}
							}, null, false);
						}
					}
					else
					{
						// Any other code just shows the server message in a cancelable dialog.
						DialogHelper.popupMessage(getActivity(), "", jObjStatus.getString("Message"), getString(R.string.ok), null, null, null, true);
					}
				}
			} else {
				Toast.displayMessage(getActivity(), R.string.invalid_response);
			}
		} catch (Exception e) {
			// Any exception, such as a missing JSON key, is logged and shown to the user as an
			// error toast.
			e.printStackTrace();
			Log.e(TAG, e.toString());
			Toast.displayError(getActivity(), e.toString());
		}
	}

	@Override
	public void onError(int id, String message) {
		// Errors arriving after the fragment is detached are dropped, because the toast needs an
		// activity.
		if (isAdded()) {
			Toast.displayError(getActivity(), message);
		}
	}
}
