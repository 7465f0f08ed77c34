/*
 * Runs the sign-up step where the user's email address and mobile number must both be confirmed
 * before registration can go on. On start it asks the server to send a confirmation message for
 * each value that differs from the one already recorded as confirmed in RegistrationFragment's
 * static fields. It then learns of confirmation in two ways: a push broadcast received while
 * resumed, and a timer that polls the server every 15 seconds. Either path checks the matching
 * box, and Next is enabled only once both boxes are checked. Every request goes through the shared
 * NetworManager, and onSuccess tells the replies apart by the request ids stored in fields.
 */
package com.belriren.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.RegistrationActivity;
import com.belriren.SignInActivity;
import com.belriren.data.ConstantData;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.ConnectivityTools;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.DialogHelper;
import com.belriren.utils.Log;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Requestlistener so that NetworManager replies reach onSuccess and onError. The
 * listener is added in onResume and removed in onStop and onDestroy.
 */
public class RegistrationVerificationFragment extends Fragment implements View.OnClickListener, Requestlistener {

	private static final String TAG = RegistrationVerificationFragment.class
			.getName();
	private TextView txtEmail = null;
	private TextView txtSMS = null;
	private Button btnResendEmail = null;
	private Button btnResendSMS = null;
	private Button btnNext = null;
	private CheckBox chkEmail = null;
	private CheckBox chkSMS = null;

	private NetworManager networManager = null;
	/**
	 * Holds the preferences that the customer info from a successful registration reply is written
	 * into.
	 */
	private CryptoManager prefManager = null;

	/**
	 * Each id starts at -1 and is overwritten with the value addRequest returns. onSuccess
	 * compares an incoming id against these fields in a fixed order to pick its branch.
	 */
	private int confirmEmailRequestId = -1;
	private int confirmSMSRequestId = -1;
	private int verifyEmailRequestId = -1;
	private int verifySMSRequestId = -1;
	private int registrationRequestId = -1;
	private int updateProfilePicRequestId = -1;

	/**
	 * JSON text of the sign-up form. Its EmailAddress, MobileNumber, MobileCountryCode and
	 * FirstName are read here, and the text is passed on unchanged to the next screens.
	 */
	private String userData = null;
	/**
	 * URI string of an optional profile picture. When empty, no upload is made after registration.
	 */
	private String imageUri = "";
	private boolean isCorporateUser = false;
	/**
	 * Created in onResume and released through cancelTimer, which the timer task itself also calls
	 * once both boxes are checked.
	 */
	private Timer mTimer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		networManager = NetworManager.getInstance();
		prefManager = CryptoManager.getInstance(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();

		networManager.addListener(this);
		IntentFilter filter = new IntentFilter();
		// Ordered broadcasts reach receivers by priority, so a high priority together with
		// abortBroadcast in the receiver lets this screen consume verification pushes before
		// lower-priority receivers see them.
		filter.setPriority(1000);
		filter.addAction(ConstantData.ACTION_GCM_PUSH);
		// Only senders holding the permission can reach the receiver. Because it is unregistered
		// in onPause, pushes that arrive while paused are missed here and are picked up by the
		// polling instead.
		getActivity().registerReceiver(gcmPushReceiver, filter, ConstantData.PERMISSION_GCM_PUSH, null);

		// The timer is recreated on every resume and its first run has no delay, so a confirmation
		// made while the screen was paused is noticed at once.
		if (isAdded())
			startVerifyTimerTask();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Must stay paired with the registration in onResume. Unregistering a receiver that is not
		// registered throws.
		getActivity().unregisterReceiver(gcmPushReceiver);
		cancelTimer();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Replies can still reach this fragment while it is paused, because the listener is
		// removed only here and in onDestroy.
		networManager.removeListeners(this);
		cancelTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		networManager.removeListeners(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_registration_verification, container, false);

		txtEmail = (TextView) view.findViewById(R.id.txtEmail);
		txtSMS = (TextView) view.findViewById(R.id.txtSMS);
		btnResendEmail = (Button) view.findViewById(R.id.btnResendEmail);
		btnResendSMS = (Button) view.findViewById(R.id.btnResendSMS);
		chkEmail = (CheckBox) view.findViewById(R.id.chkEmail);
		chkSMS = (CheckBox) view.findViewById(R.id.chkSMS);
		btnNext = (Button) view.findViewById(R.id.btnNext);

		// Disable further action.
		btnNext.setEnabled(false);

		view.findViewById(R.id.btnResendEmail).setOnClickListener(this);
		view.findViewById(R.id.btnResendSMS).setOnClickListener(this);
		view.findViewById(R.id.btnNext).setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			if (isAdded()) {
				// After recreation the saved state is used instead of the arguments.
				// onSaveInstanceState writes the same keys, including the confirmed email and
				// phone.
				if (savedInstanceState != null)
					getBundle(savedInstanceState);
				else
					getBundle(getArguments());

				if (!RegistrationFragment.REGISTER_EMAIL.equals(new JSONObject(userData)
							.getString("EmailAddress"))) {
					sendConfirmEmailRequest();
				} else {
					txtEmail.setText(R.string.email_verified);
					chkEmail.setChecked(true);
					btnResendEmail.setVisibility(View.INVISIBLE);
				}

				if (!RegistrationFragment.REGISTER_PHONE.equals(new JSONObject(userData)
						.getString("MobileNumber"))) {
					sendConfirmSMSRequest();
				} else {
					txtSMS.setText(R.string.phone_verified);
					chkSMS.setChecked(true);
					btnResendSMS.setVisibility(View.INVISIBLE);
				}

				// Next is enabled here only when both values were already confirmed. Otherwise it
				// waits for the receiver or a poll reply.
				if(chkEmail.isChecked() && chkSMS.isChecked())
					btnNext.setEnabled(true);
			}
		} catch (Exception e) {
			// A null userData or a missing key ends setup here. The email request may already have
			// been sent when the phone step fails.
			e.printStackTrace();
		}
	}

	/**
	 * Replaces a missing email or phone with "" so that the equals calls in onActivityCreated are
	 * never made on null. It also overwrites the static confirmed values that RegistrationFragment
	 * shares.
	 */
	private void getBundle(Bundle bundle) {
		try {
			userData = bundle.getString("data");
			imageUri = bundle.getString("imageUri");
			isCorporateUser = bundle.getBoolean("isCorporateUser");
			RegistrationFragment.REGISTER_EMAIL = (bundle.getString("email") == null) ? ""
					: bundle.getString("email");
			RegistrationFragment.REGISTER_PHONE = (bundle.getString("phone") == null) ? ""
					: bundle.getString("phone");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here must match the ones getBundle reads.
		super.onSaveInstanceState(outState);

		try {
			outState.putString("data", userData);
			outState.putString("imageUri", imageUri);
			outState.putBoolean("isCorporateUser", isCorporateUser);
			outState.putString("email", RegistrationFragment.REGISTER_EMAIL);
			outState.putString("phone", RegistrationFragment.REGISTER_PHONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Timer runs its task on its own background thread, with no delay and then every 15000 ms.
	 * Each run polls only the channels that are still unchecked, so a confirmed channel stops
	 * being queried.
	 */
	private void startVerifyTimerTask() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				// When offline the run does nothing, and the next attempt comes 15 seconds later.
				if (ConnectivityTools.isNetworkAvailable(getActivity())) {

					if (chkEmail.isChecked() && chkSMS.isChecked()) {
						cancelTimer();
					} else {
						if (!chkEmail.isChecked())
							verifyEmailConfirmed();
						if (!chkSMS.isChecked())
							verifySMSConfirmed();
					}
				}

			}
		}, 0, 15000);
	}

	/**
	 * Synchronized because it is called from the timer thread as well as from onPause and onStop.
	 * Setting mTimer to null makes any later call do nothing until onResume creates a new timer.
	 */
	private synchronized void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	/**
	 * Expects the "message" extra to be JSON with an "aps" object holding "Tag" and "Valid". For
	 * example {"aps":{"Tag":"VEmail","Valid":1}} marks the email verified. Tags are matched
	 * ignoring case. A matching tag whose Valid is not 1 is still aborted but changes nothing.
	 */
	private BroadcastReceiver gcmPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String message = intent.getStringExtra("message");
				Log.e(TAG, "Push message ===> " + message);

				JSONObject jObj = new JSONObject(message).getJSONObject("aps");
				if (jObj.getString("Tag").equalsIgnoreCase("VEmail")) {
					// Email verification push notifcation.
					if (jObj.getInt("Valid") == 1) {
						txtEmail.setText(R.string.email_verified);
						chkEmail.setChecked(true);
						btnResendEmail.setVisibility(View.INVISIBLE);
						// Recording the confirmed address in the shared static field lets
						// onActivityCreated skip resending the email after the screen is
						// recreated.
						RegistrationFragment.REGISTER_EMAIL = new JSONObject(userData).getString("EmailAddress");
					}
					abortBroadcast();
				} else if (jObj.getString("Tag").equalsIgnoreCase("VPhone")) {
					// Phone verification push notifcation.
					if (jObj.getInt("Valid") == 1) {
						txtSMS.setText(R.string.phone_verified);
						chkSMS.setChecked(true);
						btnResendSMS.setVisibility(View.INVISIBLE);
						RegistrationFragment.REGISTER_PHONE = new JSONObject(userData).getString("MobileNumber");
					}
					abortBroadcast();
				}

				// Runs after either tag, so whichever confirmation arrives second is the one that
				// enables Next.
				if(chkEmail.isChecked() && chkSMS.isChecked())
					btnNext.setEnabled(true);

			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, "BroadcastReceiver : " + ex.toString());
			}
		}
	};

	/**
	 * Reached on start and from the resend button. The reply is shown only when its Code is 0. Any
	 * JSON failure is swallowed, and then no request is sent.
	 */
	private void sendConfirmEmailRequest() {

		try {
			if (isAdded()) {
				JSONObject jObj = new JSONObject(userData);

				// The progress indicator is shown for these user-visible sends but hidden for the
				// background polls, which pass false.
				networManager.setProgressVisible(true);
				confirmEmailRequestId = networManager.addRequest(
						WebServiceRequestBuilder
								.getSendConfirmationEmailRequest(
										getActivity(),
										jObj.getString("FirstName"),
										jObj.getString("EmailAddress")),
						RequestMethod.POST, getActivity(),
						"ws_SendConfirmationEmailMsg");
			}
		} catch (Exception ex) {
		}
	}

	private void sendConfirmSMSRequest() {
		try {
			if (isAdded()) {
				JSONObject jObj = new JSONObject(userData);
				// Removes separators from the joined country code and number, so "+1" and "(555)
				// 123-4567" become "+15551234567". The poll in verifySMSConfirmed builds the
				// number the same way.
				String mobile = PhoneNumberUtils.stripSeparators(jObj
						.getString("MobileCountryCode")
						+ jObj.getString("MobileNumber"));

				networManager.setProgressVisible(true);
				confirmSMSRequestId = networManager.addRequest(
						WebServiceRequestBuilder
								.getSendConfirmationSMSRequest(
										getActivity(),
										jObj.getString("FirstName"),
										mobile), RequestMethod.POST,
						getActivity(),
						"ws_SendConfirmationSMSMsg");
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Called from the timer thread while the email box is unchecked. Only a reply Code of 1 marks
	 * the email confirmed.
	 */
	private void verifyEmailConfirmed() {
		try {
			if (isAdded()) {
				JSONObject jObj = new JSONObject(userData);

				networManager.setProgressVisible(false);
				verifyEmailRequestId = networManager.addRequest(
						WebServiceRequestBuilder
								.getVerifyEmailByUserRequest(getActivity(),
										jObj.getString("EmailAddress")),
						RequestMethod.POST, getActivity(),
						"ws_VerifyEmailByUser");

			}
		} catch (Exception ex) {
		}
	}

	private void verifySMSConfirmed() {
		try {
			if (isAdded()) {
				JSONObject jObj = new JSONObject(userData);
				String mobile = PhoneNumberUtils.stripSeparators(jObj
						.getString("MobileCountryCode")
						+ jObj.getString("MobileNumber"));

				networManager.setProgressVisible(false);
				verifySMSRequestId = networManager.addRequest(
						WebServiceRequestBuilder.getVerifySMSRequest(
								getActivity(), mobile), RequestMethod.POST,
						getActivity(), "ws_VerifyPhoneNumberByUser");

			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Sends the whole form as the registration request. onSuccess then branches on the reply's
	 * ReturnStatus.Code.
	 */
	private void performRegistration() {
		try {
			if (isAdded()) {
				JSONObject jObj = new JSONObject(userData);

				networManager.setProgressVisible(true);
				registrationRequestId = networManager.addRequest(
						WebServiceRequestBuilder.getRegisterUserRequest(
								getActivity(), jObj, null),
						RequestMethod.POST, getActivity(),
						"ws_Register");
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onSuccess(int id, String response) {
		try {
			// An empty response, or a fragment that is no longer attached, leads to the
			// invalid-response toast instead of any branch.
			if (isAdded() && !Utils.isEmpty(response)) {

				if (id == confirmEmailRequestId) {
					JSONObject jObjResponse = new JSONObject(response);

					// Only Code 0 shows the server's Message. Any other code shows nothing.
					if (jObjResponse.getInt("Code") == 0) {
						DialogHelper.popupMessage(getActivity(), "",
								jObjResponse.getString("Message"),
								getString(R.string.ok), null, null, null, true);
					}
				} else if (id == confirmSMSRequestId) {
					JSONObject jObjResponse = new JSONObject(response);

					if (jObjResponse.getInt("Code") == 0) {
						DialogHelper.popupMessage(getActivity(), "",
								jObjResponse.getString("Message"),
								getString(R.string.ok), null, null, null, true);
					}
				} else if (id == verifyEmailRequestId) {
					JSONObject jObjResponse = new JSONObject(response);

					// Any code other than 1 leaves the box unchecked, so the timer keeps polling
					// this channel.
					if (jObjResponse.getInt("Code") == 1) {
						RegistrationFragment.REGISTER_EMAIL = new JSONObject(userData).getString("EmailAddress");
						txtEmail.setText(R.string.email_verified);
						chkEmail.setChecked(true);
						btnResendEmail.setVisibility(View.INVISIBLE);

						if(chkEmail.isChecked() && chkSMS.isChecked())
							btnNext.setEnabled(true);
					}
				} else if (id == verifySMSRequestId) {
					JSONObject jObjResponse = new JSONObject(response);

					if (jObjResponse.getInt("Code") == 1) {
						RegistrationFragment.REGISTER_PHONE = new JSONObject(userData).getString("MobileNumber");
						txtSMS.setText(R.string.phone_verified);
						chkSMS.setChecked(true);
						btnResendSMS.setVisibility(View.INVISIBLE);

						if(chkEmail.isChecked() && chkSMS.isChecked())
							btnNext.setEnabled(true);
					}
				} else if (id == registrationRequestId) {

					JSONObject jObjResponse = new JSONObject(response);
					JSONObject jObjStatus = jObjResponse
							.getJSONObject("ReturnStatus");

					// Codes 0 to 4 each lead somewhere different. Any other code does nothing.
					if (jObjStatus.getInt("Code") == 0) {

						DialogHelper.popupMessage(getActivity(), "",
								jObjStatus.getString("Message"),
								getString(R.string.ok), null,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// A flag value of 1 is
										// FragmentManager.POP_BACK_STACK_INCLUSIVE, so the terms
										// screen is popped along with everything above it.
										getFragmentManager()
												.popBackStack(
														TermsAndConditionsFragment.class
																.getName(), 1);
									}
								}, null, false);
					} else if (jObjStatus.getInt("Code") == 1) {

						Toast.displayMessage(getActivity(),
								jObjStatus.getString("Message"));
						JSONObject jObjCustInfo = jObjResponse
								.getJSONObject("CustInfo");

						// Setting a value to null in SharedPreferences removes the key, which
						// clears recent and favorite addresses left by any earlier account. cclist
						// becomes empty when CCList is absent, while promo_list keeps its old
						// value when PromoList is absent.
						SharedPreferences.Editor editor = prefManager.getPrefs().edit();
						editor.putString("custinfo",
								jObjCustInfo.toString());
						editor.putString("userId", jObjCustInfo.getString("UserID"));
						editor.putString("geoClientId",
								jObjCustInfo.getString("gglGeoCodeClientId"));
						editor.putString("googleKey",
								jObjCustInfo.getString("gglGeoCodeKey"));
						editor.putString("placesKey",
								jObjCustInfo.getString("gglPlaceAndKey"));
						editor.putString("cclist", jObjCustInfo.has("CCList") ? jObjCustInfo
								.getJSONArray("CCList").toString() : "");
						editor.putString("recentaddresses", null);
						editor.putString("favorite_addresses", null);
						if (jObjCustInfo.has("PromoList")) {
							editor.putString("promo_list",
									jObjCustInfo.getJSONArray("PromoList")
											.toString());
						}
						// commit writes synchronously, so the userId read back for the picture
						// upload below is already stored.
						editor.commit();

						try {
							// An image that can't be read is left out, as if none was chosen.
							String imgBase64 = Utils.isEmpty(imageUri) ? null
									: Utils.getBase64FromImageUri(Uri.parse(imageUri), getActivity());
							// When there is a picture, the move to the main screen waits for the
							// upload reply. Otherwise it happens here.
							if (!Utils.isEmpty(imgBase64)) {
								networManager.setProgressVisible(true);
								updateProfilePicRequestId = networManager
										.addRequest(
												WebServiceRequestBuilder
														.getSetCustomerProfilePicRequest(prefManager
																.getPrefs()
																.getString(
																		"userId",
																		""),
																imgBase64),
												RequestMethod.POST,
												getActivity(),
												"ws_SetCustomerPicture");
							} else {
								// clear previous stack

								((RegistrationActivity) getActivity())
										.clearBackStack();
								// MainActivity opens on the booking screen named by screen_name.
								// RESULT_OK lets whoever started the registration activity know
								// sign-up finished.
								Intent intent = new Intent(getActivity(),
										MainActivity.class);
								intent.putExtra("screen_name",
										getString(R.string.menu_book_a_car));
								getActivity().startActivity(intent);
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							}
						} catch (Exception e) {
							// If reading the image or sending it fails, the user still goes on to
							// the main screen.
							e.printStackTrace();
							// clear previous stack

							((RegistrationActivity) getActivity())
									.clearBackStack();
							Intent intent = new Intent(getActivity(),
									MainActivity.class);
							intent.putExtra("screen_name",
									getString(R.string.menu_book_a_car));
							getActivity().startActivity(intent);
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						}
					} else if (jObjStatus.getInt("Code") == 2) {

						Toast.displayMessage(getActivity(),
								jObjStatus.getString("Message"));
						JSONObject jObjCustInfo = jObjResponse
								.getJSONObject("CustInfo");

						// Code 2 stores the same customer info as code 1, but then opens the edit
						// form with the same data instead of finishing.
						SharedPreferences.Editor editor = prefManager.getPrefs().edit();
						editor.putString("custinfo",
								jObjCustInfo.toString());
						editor.putString("userId", jObjCustInfo.getString("UserID"));
						editor.putString("geoClientId",
								jObjCustInfo.getString("gglGeoCodeClientId"));
						editor.putString("googleKey",
								jObjCustInfo.getString("gglGeoCodeKey"));
						editor.putString("placesKey",
								jObjCustInfo.getString("gglPlaceAndKey"));
						editor.putString("cclist", jObjCustInfo.has("CCList") ? jObjCustInfo
								.getJSONArray("CCList").toString() : "");
						editor.putString("recentaddresses", null);
						editor.putString("favorite_addresses", null);
						if (jObjCustInfo.has("PromoList")) {
							editor.putString("promo_list",
									jObjCustInfo.getJSONArray("PromoList")
											.toString());
						}
						editor.commit();

						// move to Edit signup screen

						Bundle bundle = new Bundle();
						bundle.putString("data", userData);
						bundle.putString("imageUri", imageUri);

						EditRegistrationFragment fragment = new EditRegistrationFragment();
						fragment.setArguments(bundle);
						// replace with addToBackStack lets Back return to this screen.
						getActivity().getSupportFragmentManager()
								.beginTransaction()
								.addToBackStack(EditRegistrationFragment.class.getName())
								.replace(R.id.fragmentContainer, fragment)
								.commit();
					} else if (jObjStatus.getInt("Code") == 3) {
						DialogHelper.popupMessage(getActivity(), "",
								jObjStatus.getString("Message"),
								getString(R.string.ok), null,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// move to login screen
										Intent intent = new Intent(
												getActivity(),
												SignInActivity.class);
										startActivity(intent);
										getActivity().finish();
									}
								}, null, false);
					} else if (jObjStatus.getInt("Code") == 4) {

						// move to credit card screen
						Bundle bundle = new Bundle();
						// Code 4 opens card entry with the same bundle that Next builds for users
						// who are not corporate.
						bundle.putBoolean("isCorporateUser", isCorporateUser);
						bundle.putString("data", userData);
						bundle.putString("imageUri", imageUri);

						CreditcardNewFragment fragment = new CreditcardNewFragment();
						fragment.setArguments(bundle);
						getActivity().getSupportFragmentManager()
								.beginTransaction()
								.addToBackStack(CreditcardNewFragment.class.getName())
								.replace(R.id.fragmentContainer, fragment)
								.commit();

					}
				} else if(id == updateProfilePicRequestId) {
					try {
						JSONObject jObjResponse = new JSONObject(response);

						boolean isc = false;
						// Navigation below follows any reply that parses, whatever its Code. A
						// reply that fails to parse leaves the user on this screen.
						if (jObjResponse.has("Code"))
							isc = jObjResponse.getString("Code").equals("1");

						// clear previous stack
						((RegistrationActivity)getActivity()).clearBackStack();
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.putExtra("screen_name", getString(R.string.menu_book_a_car));
						getActivity().startActivity(intent);
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			} else {
				Toast.displayMessage(getActivity(), R.string.invalid_response);
			}

		} catch (Exception ex) {
			// A failure in any branch is shown to the user as the raw exception text.
			ex.printStackTrace();
			Log.e(TAG, ex.toString());
			Toast.displayError(getActivity(), ex.toString());
		}
	}

	/**
	 * Errors are only shown while attached. A failed poll is retried on the timer's next run.
	 */
	@Override
	public void onError(int id, String message) {
		if (isAdded())
			Toast.displayError(getActivity(), message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			// Next does nothing unless both boxes are checked. Users who are not corporate go to
			// card entry, and corporate users register directly.
			if (chkEmail.isChecked() && chkSMS.isChecked()) {
				try {
					if (!isCorporateUser) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("isCorporateUser", isCorporateUser);
						bundle.putString("data", userData);
						bundle.putString("imageUri", imageUri);

						CreditcardNewFragment fragment = new CreditcardNewFragment();
						fragment.setArguments(bundle);
						// Uses add rather than replace, so this fragment stays in the container
						// underneath the card screen, unlike the code-4 path in onSuccess.
						getActivity().getSupportFragmentManager()
								.beginTransaction()
								.addToBackStack(CreditcardNewFragment.class.getName())
								.add(R.id.fragmentContainer, fragment).commit();
					} else {
						performRegistration();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			break;
		case R.id.btnResendEmail:
			// The resend buttons send the confirmation again. The timer then reports the result.
			sendConfirmEmailRequest();
			break;
		case R.id.btnResendSMS:
			sendConfirmSMSRequest();
			break;
		}
	}

}
