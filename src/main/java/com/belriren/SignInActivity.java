/*
 * Signs a user in with email and password, and offers a dialog that requests a password-reset
 * email. Both requests go through the shared NetworManager, and their responses come back through
 * onSuccess or onError, matched by the ids saved at send time. A successful login stores the
 * returned customer data and keys in the CryptoManager preferences, opens MainActivity and
 * finishes this screen. While the screen is resumed, it also handles push messages, both the one
 * stored under "push_data" and those that arrive by broadcast.
 */
package com.belriren;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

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

import org.json.JSONObject;

public class SignInActivity extends BaseActivity implements View.OnClickListener,
		Requestlistener {

	private static final String TAG = SignInActivity.class.getName();

	private EditText edtUsername = null, edtPassword = null;
	private CheckBox chkRememberMe = null;
	private Button btnSignIn = null;
	private NetworManager networManager = null;
	private CryptoManager prefManager = null;

	/**
	 * Both ids start at -1 until a request is sent; onSuccess compares the incoming id against
	 * them to tell a login response from a forgot-password response.
	 */
	private int loginRequestId = -1;
	private int forgotPassRequestId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		setTitle(R.string.login);

		edtUsername = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		chkRememberMe = (CheckBox) findViewById(R.id.chkRememberMe);
		btnSignIn = (Button) findViewById(R.id.btnSignIn);
		btnSignIn.setOnClickListener(this);
		(findViewById(R.id.txtForgotPassword)).setOnClickListener(this);

		networManager = NetworManager.getInstance();
		prefManager = CryptoManager.getInstance(this);

		// When "rememberme" was saved by a successful login, the fields are prefilled with the
		// stored username and password.
		if (prefManager.getPrefs().getBoolean("rememberme", false)) {
			chkRememberMe.setChecked(true);
			edtUsername.setText(prefManager.getPrefs().getString("username",
					""));
			edtPassword.setText(prefManager.getPrefs().getString("password",
					""));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A push stored under "push_data" is shown once; managePush clears the key before parsing
		// it.
		if (!Utils.isEmpty(prefManager.getPrefs().getString("push_data", ""))) {
			managePush(prefManager.getPrefs().getString("push_data", ""));
		}

		// The listener is added on each resume and removed in both onStop and onDestroy, so
		// responses are only delivered while the screen is visible.
		networManager.addListener(this);

		IntentFilter filter = new IntentFilter();
		// With priority 3 and abortBroadcast in the receiver, this screen takes the push while it
		// is resumed, and lower-priority receivers of the ordered broadcast do not get it.
		filter.setPriority(3);
		filter.addAction(ConstantData.ACTION_GCM_PUSH);
		registerReceiver(gcmPushReceiver, filter, ConstantData.PERMISSION_GCM_PUSH, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Registered in onResume, so registration and unregistration stay paired for each
		// resume/pause cycle.
		unregisterReceiver(gcmPushReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		networManager.removeListeners(this);
	}

	@Override
	protected void onDestroy() {
		networManager.removeListeners(this);
		super.onDestroy();
	}

	private void forgotPassDialog() {

		try {
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_forgot_password, null);
			final EditText edtEmailAddress = (EditText) view
					.findViewById(R.id.edtEmail);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			// The builder listeners are empty placeholders; the real handlers are attached after
			// show(), because getButton only returns the buttons once the dialog is shown.
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			final AlertDialog dialog = builder.create();
			dialog.show();

			// Replacing the button's own click listener stops the dialog from closing on its own,
			// so it stays open when the email is empty or invalid, and closes only after a request
			// is sent.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (edtEmailAddress.getText().toString().trim()
									.equals("")) {
								Toast.displayMessage(SignInActivity.this,
										R.string.enter_email);
							} else if (!Utils.isValidEmail(edtEmailAddress
									.getText().toString().trim())) {
								Toast.displayMessage(SignInActivity.this,
										R.string.invalid_email);
							} else {
								forgotPasswordRequest(edtEmailAddress.getText()
										.toString().trim());
								dialog.dismiss();
							}
						}
					});

			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	private String getPhoneDeviceId() {
		String deviceId = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
			deviceId = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	private void performLoginRequest(String userName, String password) {
		networManager.setProgressVisible(true);
		// The returned id is kept so that onSuccess can recognise this response; "ws_Login" is
		// passed to the manager with the request.
		loginRequestId = networManager.addRequest(
				WebServiceRequestBuilder.getLoginRequest(this, userName,
						password), RequestMethod.POST, this, "ws_Login");
	}

	private void forgotPasswordRequest(String emailAddress) {
		networManager.setProgressVisible(true);
		forgotPassRequestId = networManager.addRequest(WebServiceRequestBuilder
				.getForgotPasswordRequest(emailAddress), RequestMethod.POST,
				this, "SendMailForgotPassword");
	}

	@Override
	public void onSuccess(int id, String response) {
		try {
			if (!Utils.isEmpty(response)) {
				Log.i(TAG, "Response received for request " + id);
				if (id == loginRequestId) {
					JSONObject jObjResponse = new JSONObject(response);
					JSONObject jObjStatus = jObjResponse
							.getJSONObject("ReturnStatus");
					// A status Code of 1 means success; any other code shows the server's Message
					// in a popup and leaves the stored preferences untouched.
					if (jObjStatus.getInt("Code") == 1) {
						// A missing required key such as "UserID" throws a JSONException before
						// commit, so nothing is saved and the catch block shows the error.
						JSONObject jObjCustInfo = jObjResponse
								.getJSONObject("CustInfo");
						SharedPreferences.Editor editor = prefManager.getPrefs().edit();
						editor.putString("custinfo", jObjCustInfo.toString());
						editor.putString("userId",
								jObjCustInfo.getString("UserID"));
						editor.putString("geoClientId",
								jObjCustInfo.getString("gglGeoCodeClientId"));
						editor.putString("googleKey",
								jObjCustInfo.getString("gglGeoCodeKey"));
						editor.putString("placesKey",
								jObjCustInfo.getString("gglPlaceAndKey"));
						// The optional arrays are stored as JSON text, or as "" when the key is
						// absent.
						editor.putString(
								"cclist",
								jObjCustInfo.has("CCList") ? jObjCustInfo
										.getJSONArray("CCList").toString() : "");
						editor.putString(
								"phonecontacts",
								jObjCustInfo.has("PhoneContacts") ? jObjCustInfo
										.getJSONArray("PhoneContacts")
										.toString() : "");
						editor.putString(
								"emailcontacts",
								jObjCustInfo.has("EmailContacts") ? jObjCustInfo
										.getJSONArray("EmailContacts")
										.toString() : "");
						// A null value removes the key, so cached addresses from a previous user
						// do not carry over.
						editor.putString("recentaddresses", null);
						editor.putString("favorite_addresses", null);
						// The badge is the number of entries in CurrentRes, for example 3
						// reservations gives 3; without the key, the old stored value stays.
						if (jObjCustInfo.has("CurrentRes")) {
							editor.putInt("upcoming_trips_badge_count",
									jObjCustInfo.getJSONArray("CurrentRes")
											.length());
						}
						if (jObjCustInfo.has("PromoList")) {
							editor.putString("promo_list",
									jObjCustInfo.getJSONArray("PromoList")
											.toString());
						}

						// The trimmed field values are stored so that onCreate can prefill them
						// next time; an unchecked box clears them.
						if (chkRememberMe.isChecked()) {
							editor.putBoolean("rememberme", true);
							editor.putString("username", edtUsername.getText()
									.toString().trim());
							editor.putString("password", edtPassword.getText()
									.toString().trim());
						} else {
							editor.putBoolean("rememberme", false);
							editor.putString("username", "");
							editor.putString("password", "");
						}
						editor.commit();

						Intent intent = new Intent(this, MainActivity.class);
						intent.putExtra("screen_name", "");
						startActivity(intent);
						// The caller receives RESULT_OK before this screen closes.
						setResult(RESULT_OK);
						finish();
					} else {
						DialogHelper.popupMessage(this, "",
								jObjStatus.getString("Message"),
								getString(R.string.ok), null, null, null, true);
					}
				} else if (id == forgotPassRequestId) {
					JSONObject jObjResponse = new JSONObject(response);
					// The forgot-password reply is shown directly from its "Status" field,
					// whatever it contains.
					Toast.displayMessage(this, jObjResponse.getString("Status"));
				}
			} else {
				Toast.displayMessage(this, R.string.invalid_response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
			Toast.displayError(SignInActivity.this, e.toString());
		}
	}

	@Override
	public void onError(int id, String message) {
		Toast.displayError(SignInActivity.this, message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSignIn:
			// Checks run in order: empty username, empty password, then email format. Only the
			// first failing check is reported.
			if (edtUsername.getText().toString().trim().equals("")) {
				Toast.displayMessage(SignInActivity.this, R.string.enter_email);
			} else if (edtPassword.getText().toString().trim().equals("")) {
				Toast.displayMessage(SignInActivity.this, R.string.enter_pass);
			} else if (!Utils.isValidEmail(edtUsername.getText().toString()
					.trim())) {
				Toast.displayMessage(SignInActivity.this,
						R.string.invalid_email);
			} else {
				performLoginRequest(edtUsername.getText().toString().trim(),
						edtPassword.getText().toString().trim());
			}
			break;
		case R.id.txtForgotPassword:
			forgotPassDialog();
			break;

		default:
			break;
		}
	}

	private BroadcastReceiver gcmPushReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String pushMessage = intent.getStringExtra("message");
				Log.e(TAG, "Push message ===> " + pushMessage);
				managePush(pushMessage);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "BroadcastReceiver : " + e.toString());
			} finally {
				// Runs in finally, so the broadcast is consumed even when the message cannot be
				// parsed.
				abortBroadcast();
			}
		}
	};

	private void managePush(String pushMessage) {
		try {
			// Cleared first so that a malformed stored push cannot be shown again on the next
			// resume.
			prefManager.getPrefs().edit().putString("push_data", "").commit();

			JSONObject jObj = new JSONObject(pushMessage).getJSONObject("aps");

			// Only pushes whose "aps" object has Tag "Res_cha", compared ignoring case, show a
			// dialog; other tags are silently ignored.
			if (jObj.getString("Tag").equalsIgnoreCase("Res_cha")) {
				// Reservation change notification

				RideInfoData rideInfoData = new RideInfoData();
				rideInfoData.setResNum(jObj.getString("R_No"));
				rideInfoData.setResState(jObj.getString("R_State"));
				rideInfoData.setResStatus(jObj.getString("R_Status"));

				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getString(R.string.app_name));
				dialog.setMessage(jObj.getString("alert"));
				dialog.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
