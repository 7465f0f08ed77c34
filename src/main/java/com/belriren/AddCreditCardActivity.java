/*
 * Collects a credit card's number, security code, expiry month and year, postal code and a
 * personal-or-not choice, either typed in or filled from a camera scan, and sends them to the
 * server in two steps. The validate request goes first, and only a reply Code of 1 starts the add
 * request. A successful add stores the returned card list in preferences, sets RESULT_OK and
 * closes the screen. Both replies arrive in onSuccess and are told apart by the request ids kept
 * in fields. While the screen is resumed it also shows ride-change push messages, both those saved
 * earlier in preferences and those arriving live as broadcasts.
 */
package com.belriren;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.belriren.base.BaseActivity;
import com.belriren.data.ConstantData;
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

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Calendar;

import org.json.JSONObject;

public class AddCreditCardActivity extends BaseActivity implements View.OnClickListener, Requestlistener {
	private static final String TAG = AddCreditCardActivity.class.getName();

	private EditText edtCardNumber = null, edtSecurityCode = null, edtZipCode = null;
	private Spinner spnMonth = null, spnYear = null;
	private Button btnNext = null;
	private RadioButton rdoPersonal = null; 

	private String[] arrayMonth = null, arrayYear = null;
	private CryptoManager prefManager = null;
	private NetworManager networManager = null;

	/**
	 * These hold -1 until their request has been queued; onSuccess compares each reply id against
	 * them.
	 */
	private int validateCCRequestId = -1, addCCRequestId = -1;
	/**
	 * Built by verifyCreditCard and sent unchanged by both the validate request and the later add
	 * request.
	 */
	private JSONObject jObjCCInfo = null;

	private static final int INTENT_SCAN_CARD = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_creditcard_new);

		setTitle(R.string.add_new_cc_text);

		((TextView) findViewById(R.id.txtHeading)).setText(R.string.add_new_cc_text);
		edtCardNumber = (EditText) findViewById(R.id.edtCardNumber);
		edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
		edtZipCode = (EditText) findViewById(R.id.edtZipcode);
		rdoPersonal = (RadioButton) findViewById(R.id.radioPersonal);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setText(R.string.add);
		spnMonth = (Spinner) findViewById(R.id.spnMonth);
		spnYear = (Spinner) findViewById(R.id.spnYear);

		findViewById(R.id.btnScanCard).setOnClickListener(this);
		btnNext.setOnClickListener(this);

		findViewById(R.id.lnrRadio).setVisibility(View.VISIBLE);

		networManager = NetworManager.getInstance();
		prefManager = CryptoManager.getInstance(this);

		arrayMonth = getResources().getStringArray(R.array.month);

		// Index 0 is a placeholder and indexes 1 to 20 hold years; with current year Y, year
		// becomes Y-1 and index i holds Y-1+i, so index 1 is Y and index 20 is Y+19.
		arrayYear = new String[21];
		arrayYear[0] = "YYYY";
		int year = Calendar.getInstance().get(Calendar.YEAR);
		year--;
		for (int i = 1; i <= 20; i++)
			arrayYear[i] = String.valueOf(year + i);

		spnMonth.setAdapter(new ArrayAdapter<String>(this, R.layout.row_spinner_small, arrayMonth));
		spnYear.setAdapter(new ArrayAdapter<String>(this, R.layout.row_spinner_small, arrayYear));
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.e(TAG, "onResume");
		networManager.addListener(this);
		// A push saved in preferences while this screen was away is shown now; managePush clears
		// the saved copy so it is shown once.
		if (!Utils.isEmpty(prefManager.getPrefs().getString("push_data", "")))
			managePush(prefManager.getPrefs().getString("push_data", ""));

		IntentFilter filter = new IntentFilter();
		// With priority 3 and abortBroadcast in the receiver, this screen takes ordered push
		// broadcasts before lower-priority receivers and stops them there.
		filter.setPriority(3);
		filter.addAction(ConstantData.ACTION_GCM_PUSH);
		registerReceiver(gcmPushReceiver, filter, ConstantData.PERMISSION_GCM_PUSH, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The receiver is registered in onResume and unregistered here, so it only runs while the
		// screen is in the foreground.
		unregisterReceiver(gcmPushReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "onStop");
		// onResume adds the listener again, so replies are only delivered while the screen is
		// started.
		networManager.removeListeners(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		networManager.removeListeners(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
			CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
			edtCardNumber.setText(scanResult.cardNumber);
			if (scanResult.isExpiryValid()) {
				int year = Calendar.getInstance().get(Calendar.YEAR);
				// verifyCreditCard treats position 0 as not chosen, and the scanned month number
				// is used directly as the position.
				spnMonth.setSelection(scanResult.expiryMonth);
				// Inverts the year table: index = expiryYear - Y + 1, so an expiry of Y+3 selects
				// index 4, which holds Y+3.
				spnYear.setSelection(scanResult.expiryYear - year+1);
			}

			if (scanResult.cvv != null)
				edtSecurityCode.setText(scanResult.cvv);
			
			if (scanResult.postalCode != null)
				edtZipCode.setText(scanResult.postalCode);
		}
	}

	private void scanCard() {
		Intent scanIntent = new Intent(this, CardIOActivity.class);

		// The scanner must return expiry, security code and postal code, and manual entry is
		// turned off so the card comes from the camera.
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

		startActivityForResult(scanIntent, INTENT_SCAN_CARD);
	}

	private void verifyCreditCard() {
		try {
			// Fields are checked in order and only the first missing one is reported; nothing is
			// sent until all pass.
			if (edtCardNumber.getText().toString().trim().equals(""))
				Toast.displayMessage(this, R.string.enter_creditcard_no);
			else if (edtSecurityCode.getText().toString().trim().equals(""))
				Toast.displayMessage(this, R.string.enter_security_code);
			else if (spnMonth.getSelectedItemPosition() == 0)
				Toast.displayMessage(this, R.string.enter_expiration_month);
			else if (spnYear.getSelectedItemPosition() == 0)
				Toast.displayMessage(this, R.string.enter_expiration_year);
			else if (edtZipCode.getText().toString().trim().equals(""))
				Toast.displayMessage(this, R.string.enter_zip_code);
			else {
				// The expiry is the selected month text, a slash, then the selected four-digit
				// year text.
				String expiration = spnMonth.getSelectedItem() + "/" + spnYear.getSelectedItem();
				jObjCCInfo = new JSONObject();
				jObjCCInfo.put("isPersonal", rdoPersonal.isChecked() ? "Y" : "N");
				jObjCCInfo.put("CardType", "1");
				jObjCCInfo.put("CardNum", edtCardNumber.getText().toString().trim());
				jObjCCInfo.put("ExpirationDate", expiration);
				jObjCCInfo.put("SecurityCode", edtSecurityCode.getText().toString().trim());
				jObjCCInfo.put("PostalCode", edtZipCode.getText().toString().trim());
				jObjCCInfo.put("ID", "0");
				// Only the validate request is sent here; the add request follows from onSuccess.
				verifyCCRequest();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void verifyCCRequest() {
		try {
			// The progress indicator is shown before queuing; the reply comes back through
			// onSuccess or onError.
			networManager.setProgressVisible(true);
			validateCCRequestId = networManager.addRequest(WebServiceRequestBuilder.getVerifyCCRequest("9999999999", jObjCCInfo), RequestMethod.POST, this, "ws_ValidateCC");
		} catch (Exception e) {

		}
	}

	private void addCreditCard() {
		try {
			networManager.setProgressVisible(true);
			// The id is kept so onSuccess can recognise this reply.
			addCCRequestId = networManager.addRequest(WebServiceRequestBuilder.getAddCCRequest(this, jObjCCInfo), RequestMethod.POST, this, "ws_AddCC");
		} catch (Exception e) {

		}
	}

	@Override
	public void onSuccess(int id, String response) {
		try {
			if (!Utils.isEmpty(response)) {
				if (id == validateCCRequestId) {
					JSONObject jObjResponse=new JSONObject(response);
					// Code 1 at the top level of the validate reply moves on to adding the card;
					// any other code shows the reply's Message.
					if(jObjResponse.getInt("Code")==1){
						addCreditCard();
					}else{
						DialogHelper.popupMessage(this, "", jObjResponse.getString("Message"), getString(R.string.ok), null, null, null, true);
					}
				} else if (id == addCCRequestId) {
					JSONObject jObjResponse = new JSONObject(response);
					// The add reply keeps its status under ReturnStatus. Code 0 shows the message
					// in a popup, Code 1 is success, and any other code leaves the screen as it
					// is.
					JSONObject jObjStatus = jObjResponse.getJSONObject("ReturnStatus");

					if (jObjStatus.getInt("Code") == 0) 
						DialogHelper.popupMessage(this, "", jObjStatus.getString("Message"), getString(R.string.ok), null, null, null, true);
					else if (jObjStatus.getInt("Code") == 1) {
						Toast.displayMessage(this, jObjStatus.getString("Message"));

						// commit writes the returned card list synchronously, before setResult and
						// finish run.
						prefManager.getPrefs().edit().putString("cclist", jObjResponse.getString("CCList")).commit();
						setResult(RESULT_OK);
						finish();
					}
				}
			} else
				Toast.displayMessage(this, R.string.invalid_response);
		} catch (Exception e) {
			// A reply that is not valid JSON or lacks an expected key ends up here, and its
			// exception text is shown as an error toast.
			e.printStackTrace();
			Log.e(TAG, e.toString());
			Toast.displayError(this, e.toString());
		}
	}

	@Override
	public void onError(int id, String message) {
		Toast.displayError(this, message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			verifyCreditCard();
			break;
		case R.id.btnScanCard:
			// Scanning is offered only when card.io reports that the camera can read cards;
			// otherwise the camera_error message is shown.
			if (CardIOActivity.canReadCardWithCamera())
				scanCard();
			else
				Toast.displayMessage(this, R.string.camera_error);
			break;
		}
	}

	/**
	 * Passes the broadcast's message extra to managePush. The finally block aborts the broadcast
	 * even when handling fails, so later receivers never get it.
	 */
	private BroadcastReceiver gcmPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String message = intent.getStringExtra("message");

				Log.e(TAG, "Push message ===> " + message);
				managePush(message);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "BroadcastReceiver : " + e.toString());
			} finally {
				abortBroadcast();
			}
		}
	};

	private void managePush(String message) {
		try {
			// The saved push is cleared before parsing, so a message that fails to parse is not
			// retried on the next onResume.
			prefManager.getPrefs().edit().putString("push_data", "").commit();
			JSONObject jObj = new JSONObject(message).getJSONObject("aps");
			// Only the Res_cha tag is handled, compared without regard to case; any other tag is
			// dropped silently.
			if (jObj.getString("Tag").equalsIgnoreCase("Res_cha")) {
				RideInfoData rideInfoData = new RideInfoData();
				rideInfoData.setResNum(jObj.getString("R_No"));
				rideInfoData.setResState(jObj.getString("R_State"));
				rideInfoData.setResStatus(jObj.getString("R_Status"));

				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getString(R.string.app_name));
				dialog.setMessage(jObj.getString("alert"));
				// The OK button only closes the dialog.
				dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
