/*
 * Collects a new customer's credit card during registration, either typed in or filled from a
 * card.io camera scan, and sends it to the server for validation. A click on Next checks the
 * fields in order and builds the card JSON. A validation response with Code 1 starts the
 * registration request, which combines the saved registration data with that same card JSON. The
 * registration response's ReturnStatus code chooses among several outcomes: go back, save the
 * customer and go to booking, go to profile editing, go to sign-in, or only show a message. The
 * shared NetworManager sends each response to onSuccess or onError, and the stored request ids
 * tell those responses apart.
 */
package com.belriren.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.RegistrationActivity;
import com.belriren.SignInActivity;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.DialogHelper;
import com.belriren.utils.Log;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditcardNewFragment extends Fragment implements View.OnClickListener, Requestlistener {
	private static final String TAG = CreditcardNewFragment.class.getName();
	/**
	 * Request code passed to startActivityForResult when launching the scanner.
	 */
	private static final int INTENT_SCAN_CARD = 1;
	private EditText edtCardNumber = null;
	private EditText edtSecurityCode = null;
	private EditText edtZipCode = null;
	private Spinner spnMonth = null;
	private Spinner spnYear = null;
	private String[] arrayMonth = null;
	private String[] arrayYear = null;
	private CryptoManager prefManager = null;
	private NetworManager networManager = null;
	/**
	 * Each id stays -1 until its request is queued. onSuccess routes a response by comparing its
	 * id with these three.
	 */
	private int validateCCRequestId = -1, registrationRequestId = -1, updateProfilePicRequestId = -1;
	/**
	 * userData is a JSON string of the registration details taken from the fragment arguments.
	 * imageUri points to an optional profile picture.
	 */
	private String userData = null, imageUri = "";
	private boolean isCorporateUser = false;
	/**
	 * Built in verifyCreditCard and reused by performRegistration, so registration sends the same
	 * card details that passed validation.
	 */
	private JSONObject jObjCCInfo = null;

	public CreditcardNewFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		networManager = NetworManager.getInstance();
		prefManager = CryptoManager.getInstance(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onCreate");
		// Registered here and removed in onStop, so the listener is added again each time the
		// fragment resumes.
		networManager.addListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "onCreate");
		networManager.removeListeners(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		networManager.removeListeners(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_creditcard_new, container, false);
		edtCardNumber = (EditText) view.findViewById(R.id.edtCardNumber);
		edtSecurityCode = (EditText) view.findViewById(R.id.edtSecurityCode);
		edtZipCode = (EditText) view.findViewById(R.id.edtZipcode);
		spnMonth = (Spinner) view.findViewById(R.id.spnMonth);
		spnYear = (Spinner) view.findViewById(R.id.spnYear);

		view.findViewById(R.id.btnScanCard).setOnClickListener(this);
		view.findViewById(R.id.btnNext).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.register);

		// Saved state comes first, so the values survive recreation even though the arguments are
		// the same.
		if (savedInstanceState != null)
			getBundle(savedInstanceState);
		else
			getBundle(getArguments());

		arrayMonth = getResources().getStringArray(R.array.month);
		// Index 0 holds the placeholder and indexes 1 to 20 hold the years.
		arrayYear = new String[20 + 1];
		arrayYear[0] = "YYYY";
		// Starting one below the current year makes index 1 the current year. For a current year
		// Y, arrayYear[1] is Y and arrayYear[20] is Y+19.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		for (int i = 1; i <= 20; i++)
			arrayYear[i] = String.valueOf(year + i);

		spnMonth.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner_small, arrayMonth));
		spnYear.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner_small, arrayYear));
	}

	private void getBundle(Bundle bundle) {
		try {
			// If the bundle is null, as with no arguments, the NullPointerException is caught and
			// the fields keep their defaults.
			userData = bundle.getString("data");
			isCorporateUser = bundle.getBoolean("isCorporateUser");
			imageUri = bundle.getString("imageUri");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Only the registration context is saved. Card fields are not kept here.
			outState.putString("data", userData);
			outState.putBoolean("isCorporateUser", isCorporateUser);
			outState.putString("imageUri", imageUri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that carries a card.io scan extra is applied, whatever the request or result
		// code.
		if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
			CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
			edtCardNumber.setText(scanResult.cardNumber);
			if (scanResult.isExpiryValid()) {
				int year = Calendar.getInstance().get(Calendar.YEAR);
				// Position 0 counts as no month in verifyCreditCard, so expiry month 5 selects
				// position 5.
				spnMonth.setSelection(scanResult.expiryMonth);
				// The offset matches how arrayYear was built. An expiry of Y+3 gives index 4, and
				// arrayYear[4] is (Y-1)+4, which is Y+3.
				spnYear.setSelection((scanResult.expiryYear - year + 1));
			}

			if (scanResult.cvv != null) {
				edtSecurityCode.setText(scanResult.cvv);
			}

			if (scanResult.postalCode != null) {
				edtZipCode.setText(scanResult.postalCode);
			}
		}
	}

	private void scanCard() {
		Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, true);
		// The scanner asks for expiry, CVV and postal code and gives no manual-entry fallback.
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
		startActivityForResult(scanIntent, INTENT_SCAN_CARD);
	}

	private void verifyCreditCard() {
		try {
			// Checks run in this order and only the first missing field is reported. Month and
			// year at position 0 count as unset.
			if (edtCardNumber.getText().toString().trim().equals(""))
				Toast.displayMessage(getActivity(), R.string.enter_creditcard_no);
			else if (edtSecurityCode.getText().toString().trim().equals(""))
				Toast.displayMessage(getActivity(), R.string.enter_security_code);
			else if (spnMonth.getSelectedItemPosition() == 0)
				Toast.displayMessage(getActivity(), R.string.enter_expiration_month);
			else if (spnYear.getSelectedItemPosition() == 0)
				Toast.displayMessage(getActivity(), R.string.enter_expiration_year);
			else if (edtZipCode.getText().toString().trim().equals(""))
				Toast.displayMessage(getActivity(), R.string.enter_zip_code);
			else {
				// The selected month entry, a slash, then the four-digit year.
				String expiration = spnMonth.getSelectedItem() + "/" + spnYear.getSelectedItem();
				jObjCCInfo = new JSONObject();
				// Corporate users send "N" and everyone else sends "Y".
				jObjCCInfo.put("isPersonal", isCorporateUser ? "N" : "Y");
				jObjCCInfo.put("CardType", "1");
				jObjCCInfo.put("CardNum", edtCardNumber.getText().toString().trim());
				jObjCCInfo.put("ExpirationDate", expiration);
				jObjCCInfo.put("SecurityCode", edtSecurityCode.getText().toString().trim());
				jObjCCInfo.put("PostalCode", edtZipCode.getText().toString().trim());
				verifyCCRequest();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void verifyCCRequest() {
		try {
			if (isAdded()) {
				networManager.setProgressVisible(true);
				// The response comes back through onSuccess with this id.
				validateCCRequestId = networManager.addRequest(WebServiceRequestBuilder.getVerifyCCRequest("9999999999", jObjCCInfo), RequestMethod.POST, getActivity(), "ws_ValidateCC");
			}
		} catch (Exception e) {
		}
	}

	private void performRegistration() {
		try {
			if (isAdded()) {
				// Parsing comes before the progress indicator and the request. If userData does
				// not parse, the exception is caught and nothing is queued.
				JSONObject jObj = new JSONObject(userData);
				networManager.setProgressVisible(true);
				registrationRequestId = networManager.addRequest(WebServiceRequestBuilder.getRegisterUserRequest(getActivity(), jObj, jObjCCInfo), RequestMethod.POST, getActivity(), "ws_Register");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(int id, String response) {
		try {
			// An empty response, or one arriving while the fragment is detached, ends here with
			// the invalid-response message.
			if (isAdded() && !Utils.isEmpty(response)) {
				if (id == validateCCRequestId) {
					JSONObject jObjResponse = new JSONObject(response);
					// Only Code 1 continues to registration. Any other code shows the server's
					// Message in a dialog.
					if (jObjResponse.getInt("Code") == 1)
						performRegistration();
					else
						DialogHelper.popupMessage(getActivity(), "", jObjResponse.getString("Message"), getString(R.string.ok), null, null, null, true);
				} else if (id == registrationRequestId) {
					JSONObject jObjResponse = new JSONObject(response);
					JSONObject jObjStatus = jObjResponse.getJSONObject("ReturnStatus");
					// Code 0 shows the message and pops the back stack up to and including the
					// terms screen.
					if (jObjStatus.getInt("Code") == 0) {
						Toast.displayMessage(getActivity(), jObjStatus.getString("Message"));
						// pop back past the terms and conditions screen of the registration flow
						getFragmentManager().popBackStack(TermsAndConditionsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
					} else if (jObjStatus.getInt("Code") == 1) // redirect the user to the booking screen
					{
						// Code 1 saves the customer data and keys to preferences before
						// navigating, so the main screen can read them.
						Toast.displayMessage(getActivity(), jObjStatus.getString("Message"));
						JSONObject jObjCustInfo = jObjResponse.getJSONObject("CustInfo");
						SharedPreferences.Editor editor = prefManager.getPrefs().edit();
						editor.putString("custinfo", jObjCustInfo.toString());
						editor.putString("userId", jObjCustInfo.getString("UserID"));
						editor.putString("geoClientId", jObjCustInfo.getString("gglGeoCodeClientId"));
						editor.putString("googleKey", jObjCustInfo.getString("gglGeoCodeKey"));
						editor.putString("placesKey", jObjCustInfo.getString("gglPlaceAndKey"));
						editor.putString("cclist", jObjCustInfo.has("CCList") ? jObjCustInfo.getJSONArray("CCList").toString() : "");
						// Recent and favourite addresses are set to null so nothing left from an
						// earlier account carries over.
						editor.putString("recentaddresses", null);
						editor.putString("favorite_addresses", null);
						if (jObjCustInfo.has("PromoList"))
							editor.putString("promo_list", jObjCustInfo.getJSONArray("PromoList").toString());

						editor.commit();

						try {
							// With an image that can be read, navigation to the main screen waits for
							// the picture upload response. Without one, the app goes there at once.
							String imgBase64 = Utils.isEmpty(imageUri) ? null : Utils.getBase64FromImageUri(Uri.parse(imageUri), getActivity());
							// A non-empty Base64 image starts the picture upload, which is sent
							// with the userId saved just above.
							if (!Utils.isEmpty(imgBase64)) {
								networManager.setProgressVisible(true);
								updateProfilePicRequestId = networManager.addRequest(WebServiceRequestBuilder.getSetCustomerProfilePicRequest(prefManager.getPrefs().getString("userId", ""), imgBase64), RequestMethod.POST, getActivity(), "ws_SetCustomerPicture");
							} else {
								((RegistrationActivity) getActivity()).clearBackStack();
								Intent intent = new Intent(getActivity(), MainActivity.class);
								intent.putExtra("screen_name", getString(R.string.menu_book_a_car));
								getActivity().startActivity(intent);
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							((RegistrationActivity) getActivity()).clearBackStack();
							Intent intent = new Intent(getActivity(), MainActivity.class);
							intent.putExtra("screen_name", getString(R.string.menu_book_a_car));
							getActivity().startActivity(intent);
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						}
					} else if (jObjStatus.getInt("Code") == 2) {
						Toast.displayMessage(getActivity(), jObjStatus.getString("Message"));
						// Code 2 saves the same customer data as Code 1, then opens profile
						// editing with userData and imageUri. isCorporateUser is not passed on.
						JSONObject jObjCustInfo = jObjResponse.getJSONObject("CustInfo");
						SharedPreferences.Editor editor = prefManager.getPrefs().edit();
						editor.putString("custinfo", jObjCustInfo.toString());
						editor.putString("userId", jObjCustInfo.getString("UserID"));
						editor.putString("geoClientId", jObjCustInfo.getString("gglGeoCodeClientId"));
						editor.putString("googleKey", jObjCustInfo.getString("gglGeoCodeKey"));
						editor.putString("placesKey", jObjCustInfo.getString("gglPlaceAndKey"));
						editor.putString("cclist", jObjCustInfo.has("CCList") ? jObjCustInfo.getJSONArray("CCList").toString() : "");
						editor.putString("recentaddresses", null);
						editor.putString("favorite_addresses", null);
						if (jObjCustInfo.has("PromoList"))
							editor.putString("promo_list", jObjCustInfo.getJSONArray("PromoList").toString());

						editor.commit();
						// to be redirected to profile update screen
						Bundle bundle = new Bundle();
						bundle.putString("data", userData);
						bundle.putString("imageUri", imageUri);

						// Added to the back stack, so Back returns to this card screen.
						EditRegistrationFragment fragment = new EditRegistrationFragment();
						fragment.setArguments(bundle);
						getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(EditRegistrationFragment.class.getName()).replace(R.id.fragmentContainer, fragment).commit();
					} else if (jObjStatus.getInt("Code") == 3) {
						Toast.displayMessage(getActivity(), jObjStatus.getString("Message"));
						// Code 3 hands over to sign-in and closes this activity.
						Intent intent = new Intent(getActivity(), SignInActivity.class);
						startActivity(intent);
						getActivity().finish();
					} else if (jObjStatus.getInt("Code") == 4) {
						// Code 4 only shows the message, and the user stays on this screen.
						Toast.displayMessage(getActivity(), jObjStatus.getString("Message"));
					}
				} else if (id == updateProfilePicRequestId) {
					try {
						// Navigation happens whatever the Code value is. Only a response that does
						// not parse as JSON leaves the user here.
						JSONObject jObjResponse = new JSONObject(response);
						if (jObjResponse.has("Code"))
							if (jObjResponse.getString("Code").equals("1"))
								;
							else
								;
						((RegistrationActivity) getActivity()).clearBackStack();
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.putExtra("screen_name", getString(R.string.menu_book_a_car));
						getActivity().startActivity(intent);
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else
				Toast.displayMessage(getActivity(), R.string.invalid_response);
		} catch (Exception e) {
			// Failures such as missing JSON keys or a bad cast end here and are shown to the user
			// as an error.
			e.printStackTrace();
			Log.e(TAG, e.toString());
			Toast.displayError(getActivity(), e.toString());
		}
	}

	@Override
	public void onError(int id, String message) {
		// Errors are shown for every request id and nothing is retried.
		if (isAdded()) {
			Toast.displayError(getActivity(), message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnScanCard:
				// The scanner only launches when card.io reports that the camera can read cards.
				if (CardIOActivity.canReadCardWithCamera())
					scanCard();
				else
					Toast.displayMessage(getActivity(), R.string.camera_error);
				break;
			case R.id.btnNext:
				verifyCreditCard();
				break;
		}
	}
}
