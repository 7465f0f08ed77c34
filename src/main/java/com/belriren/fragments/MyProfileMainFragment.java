/*
 * Shows the signed-in customer's profile: name, phone, email, picture, the phone and email contact
 * lists, and up to four corporate account fields, all read-only. The customer record is read from
 * the preferences supplied by CryptoManager into mCustInfoData, which the view-building methods
 * and onSuccess both use. The picture is shown first from a locally cached file and then requested
 * again from the web service through NetworManager. Each request id is kept in a static field, and
 * onSuccess uses it to choose the handler for the reply. Edit buttons replace this screen with
 * MyProfileEditFragment in one of four modes. The network listener is added in onCreateView and
 * onResume and removed in onStop, so replies are only delivered while the fragment is between
 * those calls.
 */
package com.belriren.fragments;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.adapters.EmailListAdapter;
import com.belriren.adapters.PhoneListAdapter;
import com.belriren.data.AcctReqsData;
import com.belriren.data.CustInfoData;
import com.belriren.data.EmailContacts;
import com.belriren.data.PhoneContacts;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.DialogHelper;
import com.belriren.utils.Log;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;
import com.belriren.views.MaskEditText;
import com.belriren.views.MyButton;
import com.belriren.views.MyTextView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedVignetteBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler for the edit buttons and as the NetworManager listener for the
 * four request types it matches in onSuccess.
 */
public class MyProfileMainFragment extends Fragment implements View.OnClickListener, Requestlistener {
	private static final String TAG = MyProfileMainFragment.class
			.getSimpleName();
	/**
	 * Request ids that onSuccess compares against the id of each reply, all starting at -1. They
	 * are static, so every instance of this fragment shares them. This class assigns only the
	 * first two; the branches for the other two match only when a request id has been stored in
	 * them.
	 */
	public static int statusGetProfilePic = -1,
			statusSendMainChangePws = -1,
			updateProfilePicRequestId = -1,
			statusUpdateCustDetail = -1;
	private ImageView imgProfile = null;
	private MyTextView txtName = null;
	private MyTextView txtPhoneno;
	private MyTextView txtEmail;
	private MyButton btnEdit;
	private MyButton btnChangepwd;

	private DisplayImageOptions options;
	private ProgressBar progressBar = null;

	/**
	 * Source of the SharedPreferences that hold the "custinfo" JSON and the cached picture URI,
	 * which is keyed by the user ID.
	 */
	private CryptoManager prefManager = null;
	/**
	 * Parsed customer record that drives every displayed value. It is replaced in onSuccess after
	 * a customer-detail update.
	 */
	private CustInfoData mCustInfoData = null;
	private NetworManager networManager = null;

	private ListView phoneListView = null;
	private ListView emailListView = null;

	private ArrayList<PhoneContacts> listPhone = null;
	private ArrayList<EmailContacts> listEmail = null;
	private PhoneListAdapter phoneListAdapter = null;
	private EmailListAdapter emailListAdapter = null;

	/**
	 * Spinner contents for corporate slots 0 to 3 in that order. Each list holds the select prompt
	 * at index 0 and then the verify-list display strings.
	 */
	private List<String> listRideReason = null,
			listCostCenter = null,
			listFirstThing = null,
			listPassword = null;

	/**
	 * Label, input, container and spinner fields numbered 2 to 5 form four parallel slots, filled
	 * from account requirements 0 to 3 by loadCorporateView.
	 */
	private MyTextView txt2,
			txt3,
			txt4,
			txt5;

	private MaskEditText edt2,
			edt3,
			edt4,
			edt5;

	private RelativeLayout relativeSpnRide = null,
			relativeSpnCost = null,
			relativeSpnFirstThing = null,
			relativeSpnPassword = null;

	private Spinner spnRideReason = null,
			spnCost = null,
			spnFirstThing = null,
			spnPassword = null;

	private FrameLayout frm2,
			frm3,
			frm4,
			frm5;

	private MyButton btnCorporateEdit = null,
			btnPhoneEdit = null,
			btnEmailEdit = null;

	/**
	 * Container for the whole corporate section. It is hidden when the customer has no account
	 * requirements.
	 */
	private LinearLayout lnrCorporateView = null;

	/**
	 * Placeholder texts shown in place of an empty contact list.
	 */
	private MyTextView txtNoPhoneContacts,
			txtNoEmailContacts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewMyProfile = inflater.inflate(R.layout.fragment_my_profile,
				container, false);
		prefManager = CryptoManager.getInstance(getActivity());
		// Everything below dereferences this object, so a customer record must already be stored
		// under "custinfo". Gson returns null for an empty string.
		mCustInfoData = new Gson().fromJson(prefManager.getPrefs().getString("custinfo", ""),
				CustInfoData.class);
		// Rounded display used for every profile-picture load, with the profile_pic dimension as
		// the corner radius and margin_very_small as the margin.
		options = new DisplayImageOptions.Builder()
				.displayer(
						new RoundedVignetteBitmapDisplayer(getResources()
								.getDimensionPixelSize(R.dimen.profile_pic),
								getResources().getDimensionPixelSize(
										R.dimen.margin_very_small)))
				.build();
		progressBar = (ProgressBar) viewMyProfile
				.findViewById(R.id.progressBar);
		imgProfile = (ImageView) viewMyProfile.findViewById(R.id.imgProfile);

		btnEdit = (MyButton) viewMyProfile.findViewById(R.id.btnEdit);
		btnChangepwd = (MyButton) viewMyProfile.findViewById(R.id.btnChangepwd);

		txtName = (MyTextView) viewMyProfile.findViewById(R.id.txtName);
		txtPhoneno = (MyTextView) viewMyProfile.findViewById(R.id.txtPhoneno);
		txtEmail = (MyTextView) viewMyProfile.findViewById(R.id.txtEmail);

		phoneListView = (ListView) viewMyProfile
				.findViewById(R.id.phoneListView);
		emailListView = (ListView) viewMyProfile
				.findViewById(R.id.emailListView);

		relativeSpnRide = (RelativeLayout) viewMyProfile
				.findViewById(R.id.relativeSpnRide);
		relativeSpnCost = (RelativeLayout) viewMyProfile
				.findViewById(R.id.relativeSpnCost);
		relativeSpnFirstThing = (RelativeLayout) viewMyProfile
				.findViewById(R.id.relativeSpnFirstThing);
		relativeSpnPassword = (RelativeLayout) viewMyProfile
				.findViewById(R.id.relativeSpnPassword);
		spnRideReason = (Spinner) viewMyProfile.findViewById(R.id.spnRideReason);
		spnCost = (Spinner) viewMyProfile.findViewById(R.id.spnCost);
		spnFirstThing = (Spinner) viewMyProfile.findViewById(R.id.spnFirstThing);
		spnPassword = (Spinner) viewMyProfile.findViewById(R.id.spnPassword);

		lnrCorporateView = (LinearLayout) viewMyProfile
				.findViewById(R.id.lnrCorporateView);

		frm2 = (FrameLayout) viewMyProfile.findViewById(R.id.frm2);
		frm3 = (FrameLayout) viewMyProfile.findViewById(R.id.frm3);
		frm4 = (FrameLayout) viewMyProfile.findViewById(R.id.frm4);
		frm5 = (FrameLayout) viewMyProfile.findViewById(R.id.frm5);

		txt2 = (MyTextView) viewMyProfile.findViewById(R.id.txt2);
		txt3 = (MyTextView) viewMyProfile.findViewById(R.id.txt3);
		txt4 = (MyTextView) viewMyProfile.findViewById(R.id.txt4);
		txt5 = (MyTextView) viewMyProfile.findViewById(R.id.txt5);

		edt2 = (MaskEditText) viewMyProfile.findViewById(R.id.edt2);
		edt3 = (MaskEditText) viewMyProfile.findViewById(R.id.edt3);
		edt4 = (MaskEditText) viewMyProfile.findViewById(R.id.edt4);
		edt5 = (MaskEditText) viewMyProfile.findViewById(R.id.edt5);

		btnCorporateEdit = (MyButton) viewMyProfile
				.findViewById(R.id.btnCorporateEdit);
		btnPhoneEdit = (MyButton) viewMyProfile
				.findViewById(R.id.btnPhoneEdit);
		btnEmailEdit = (MyButton) viewMyProfile
				.findViewById(R.id.btnEmailEdit);

		txtNoPhoneContacts = (MyTextView) viewMyProfile
				.findViewById(R.id.txtNoPhoneContacts);
		txtNoEmailContacts = (MyTextView) viewMyProfile
				.findViewById(R.id.txtNoEmailContacts);

		// All four corporate slots start hidden; loadCorporateView makes visible only as many as
		// there are account requirements.
		txt2.setVisibility(View.GONE);
		txt3.setVisibility(View.GONE);
		txt4.setVisibility(View.GONE);
		txt5.setVisibility(View.GONE);

		frm2.setVisibility(View.GONE);
		frm3.setVisibility(View.GONE);
		frm4.setVisibility(View.GONE);
		frm5.setVisibility(View.GONE);

		// Must be registered before performGetProfilePic queues its request, or the picture reply
		// would not reach onSuccess.
		networManager = NetworManager.getInstance();
		networManager.addListener(this);

		Log.e(TAG, "profile pic = " + prefManager.getPrefs().getString(mCustInfoData.getUserID(), ""));
		// Cached file URI written by saveToInternalSorage or by the picture-update branch of
		// onSuccess. It lets the picture show at once before the network reply comes back.
		String imgPath = prefManager.getPrefs().getString(mCustInfoData.getUserID(), "");
		if (!Utils.isEmpty(imgPath)) {
			progressBar.setVisibility(View.VISIBLE);
			// The spinner is shown while loading and hidden on complete, cancel or failure, so it
			// never stays visible after the load ends.
			ImageLoader.getInstance().displayImage(
					imgPath, imgProfile, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							super.onLoadingCancelled(imageUri, view);
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							progressBar.setVisibility(View.GONE);
						}
					});
		}

		// Always fetches a fresh copy, even when a cached image was just shown; the reply
		// overwrites both the file and the cache entry.
		performGetProfilePic();

		txtName.setText(new StringBuilder().append(mCustInfoData.getFirstName()).append(" ")
		 .append(mCustInfoData.getLastName()).toString().toUpperCase());
		// Both "+1" and "1" count as North American codes. For example, "+1" and "5551234567" are
		// joined into "+15551234567" before formatting.
		if ((mCustInfoData.getPhoneCountryCode().equals("+1")) ||
				(mCustInfoData.getPhoneCountryCode().equals("1"))) {
			// Changes the default locale for the whole process, which the single-argument
			// formatNumber uses to pick its formatting rules.
			Locale.setDefault(Locale.US);
			txtPhoneno.setText(
					PhoneNumberUtils.formatNumber(new StringBuilder().append(mCustInfoData.getPhoneCountryCode()).append(mCustInfoData.getPhoneNum()).toString())
							.toUpperCase());
		} else {
			// Any other country code is shown as the plain concatenation of code and number, with
			// no formatting.
			txtPhoneno.setText(
					new StringBuilder().append(mCustInfoData.getPhoneCountryCode()).append(mCustInfoData.getPhoneNum()).toString()
							.toUpperCase());
		}
		txtEmail.setText(mCustInfoData.getEmailAddress().toUpperCase());

		imgProfile.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		btnChangepwd.setOnClickListener(this);
		btnCorporateEdit.setOnClickListener(this);
		btnPhoneEdit.setOnClickListener(this);
		btnEmailEdit.setOnClickListener(this);

		// onResume calls both loaders again, so on first display they run twice.
		loadListViews();
		loadCorporateView();

		return viewMyProfile;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The casts assume the host is MainActivity; any failure is logged to Mint rather than
		// crashing the screen.
		try {
			((MainActivity) getActivity()).setTitle(getString(R.string.menu_my_profile).toUpperCase(Locale.getDefault()));
			((MainActivity) getActivity()).setBottomBarVisibility(true);
		} catch (Exception e) {
			e.printStackTrace();
			Mint.logException(e);
		}
	}

	/**
	 * Builds the phone and email contact lists from mCustInfoData. Each list is turned into JSON
	 * with Gson, parsed as a JSONArray, and each element is deserialized again into a new object.
	 * listPhone and listEmail are fresh copies on every call.
	 */
	public void loadListViews() {
		try {
			// Re-fetched because onResume can call this method after the view has been rebuilt.
			prefManager = CryptoManager.getInstance(getActivity());
			Gson gson;
			JSONArray jArray;
			// Phone
			gson = new Gson();
			String strPhoneContacts = gson.toJson(mCustInfoData.getPhoneContacts());
			listPhone = new ArrayList<PhoneContacts>();
			if (!Utils.isEmpty(strPhoneContacts)) {
				jArray = new JSONArray(strPhoneContacts);
				if (jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {
						// Each array element becomes its own PhoneContacts through a new Gson
						// instance. Element order follows the customer record.
						listPhone.add(new Gson().fromJson(jArray.getJSONObject(i).toString(), PhoneContacts.class));
					}
					phoneListView.setVisibility(View.VISIBLE);
					txtNoPhoneContacts.setVisibility(View.GONE);
					// runOnUiThread runs the action at once when already on the UI thread, as in
					// onCreateView and onResume, so the adapter is set before the height is
					// measured below.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							phoneListAdapter = new PhoneListAdapter(getActivity(), listPhone, onMyButtonClickListner);
							phoneListView.setAdapter(phoneListAdapter);
							phoneListAdapter.notifyDataSetChanged();
						}
					});
					// Sizes the list to all its rows, so it shows them all without scrolling
					// inside the page.
					justifyPhoneListViewHeightBasedOnChildren(phoneListView);
				} else {
					// The swap happens only while the list is visible. An empty list whose view is
					// already hidden leaves both views as the layout or an earlier call left them.
					if (phoneListView.getVisibility() == View.VISIBLE) {
						phoneListView.setVisibility(View.GONE);
						txtNoPhoneContacts.setVisibility(View.VISIBLE);
					}
				}
			}

			// Email
			String strEmailContacts = gson.toJson(mCustInfoData.getEmailContacts());
			listEmail = new ArrayList<EmailContacts>();
			// The email list follows the same steps as the phone list, using its own adapter,
			// placeholder and height method.
			if (!Utils.isEmpty(strEmailContacts)) {
				jArray = new JSONArray(strEmailContacts);
				if (jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {
						listEmail.add(new Gson().fromJson(jArray.getJSONObject(i).toString(), EmailContacts.class));
					}
					emailListView.setVisibility(View.VISIBLE);
					txtNoEmailContacts.setVisibility(View.GONE);
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							emailListAdapter = new EmailListAdapter(getActivity(), listEmail, onMyButtonClickListner);
							emailListView.setAdapter(emailListAdapter);
							emailListAdapter.notifyDataSetChanged();
						}
					});
					justifyEmailListViewHeightBasedOnChildren(emailListView);
				} else {
					if (emailListView.getVisibility() == View.VISIBLE) {
						emailListView.setVisibility(View.GONE);
						txtNoEmailContacts.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure in either list stops the method and shows the exception text,
			// prefixed with TAG.
			Toast.displayError(getActivity(), TAG + " : " + e.toString());
		}
	}

	/**
	 * Fills the four corporate slots from account requirements 0 to 3; any requirement past the
	 * fourth is ignored. In each slot, VCode "5" shows a spinner of allowed values, and other
	 * codes show a text field set up with the row's mask. Afterwards every field and spinner is
	 * disabled, so the section is display-only; changes are made through the Corporate mode of
	 * MyProfileEditFragment.
	 */
	public void loadCorporateView() {
		// Slot views are only made visible here, never hidden again, so they stay as onCreateView
		// left them for indices that have no row.
		if (mCustInfoData.getAcctReqs().size() == 0) {
			lnrCorporateView.setVisibility(View.GONE);
		} else {
			lnrCorporateView.setVisibility(View.VISIBLE);
			for (int i = 0; i < mCustInfoData.getAcctReqs().size(); i++) {
				AcctReqsData row = mCustInfoData.getAcctReqs().get(i);
				if (i == 0) {
					txt2.setVisibility(View.VISIBLE);
					frm2.setVisibility(View.VISIBLE);

					// The header shows the label followed by the mask in brackets, with every "!"
					// shown as "A". For example, label "PO" with mask "!!99" gives "PO (AA99)".
					txt2.setText(new StringBuilder().append(row.getLabel())
							.append(" (").append(row.getMask()).append(")").toString().replace("!", "A"));
					// The raw label is kept as a tag, apart from the decorated text.
					txt2.setTag(row.getLabel());

					// Reset first so that each branch below starts from plain text input.
					edt2.setInputType(InputType.TYPE_CLASS_TEXT);
					// VCode "5" means the value is chosen from the row's verify list, so the text
					// field is hidden and the spinner is filled instead.
					if (row.getVCode().equalsIgnoreCase("5")) {
						relativeSpnRide.setVisibility(View.VISIBLE);
						edt2.setVisibility(View.GONE);
						listRideReason = new ArrayList<String>();
						for (int j = 0; j < row.getVerifyList().size(); j++) {
							listRideReason.add(row.getVerifyList().get(j).getDisplay());
						}
						// The prompt is put at index 0, which shifts each verify-list entry up by
						// one. For example, entries "A" and "B" become the prompt, "A", "B", and a
						// match on "B" selects index 2.
						listRideReason.add(0, new StringBuilder().append(getString(R.string.select_caps)).append(" ").append(row.getLabel()).toString());
						spnRideReason.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, listRideReason));

						// Preselects the entry that matches the booking's first requirement value,
						// ignoring case.
						if (!Utils.isEmpty(MainActivity.bookingData.getReqValue1())) {
							for (int j = 0; j < listRideReason.size(); j++) {
								if (listRideReason.get(j).equalsIgnoreCase(MainActivity.bookingData.getReqValue1())) {
									spnRideReason.setSelection(j);
									break;
								}
							}
						}

						// Runs after the booking match, so a matching row default takes the
						// selection over the booking value.
						if (!Utils.isEmpty(row.getDefValue())) {
							for (int j = 0; j < listRideReason.size(); j++) {
								if (listRideReason.get(j).equalsIgnoreCase(row.getDefValue())) {
									spnRideReason.setSelection(j);
									break;
								}
							}
						}
						// Skips the setText below, so in slot 0 a spinner row leaves edt2 with its
						// earlier text.
						continue;
					}
					// In slot 0 VCodes "4", "3" and "2" get the password setup; any other non-"5"
					// code keeps plain text input. Either way the mask and the default apply.
					if (row.getVCode().equalsIgnoreCase("4") || row.getVCode().equalsIgnoreCase("3") || row.getVCode().equalsIgnoreCase("2")) {
						relativeSpnRide.setVisibility(View.GONE);
						edt2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						edt2.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
						if (!Utils.isEmpty(row.getMask())) {
							// This replaces the password input type, so a masked field shows its
							// characters.
							edt2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
							edt2.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt2.setMaskString(row.getMask());
						}
					} else {
						relativeSpnRide.setVisibility(View.GONE);
						edt2.setVisibility(View.VISIBLE);
						if (!Utils.isEmpty(row.getMask())) {
							edt2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
							edt2.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt2.setMaskString(row.getMask());
						}
					}
					// Applied after the input type and mask, so the default value is shown through
					// the mask when one is set.
					edt2.setText(row.getDefValue());
				}
				// Slot 1 mirrors slot 0 with the cost spinner and booking value 2. Unlike slot 0,
				// VCode "3" falls into the plain-text branch here.
				if (i == 1) {
					txt3.setVisibility(View.VISIBLE);
					frm3.setVisibility(View.VISIBLE);

					txt3.setText(new StringBuilder().append(row.getLabel())
							.append(" (").append(row.getMask()).append(")").toString().replace("!", "A"));
					txt3.setTag(row.getLabel());

					edt3.setInputType(InputType.TYPE_CLASS_TEXT);
					if (row.getVCode().equalsIgnoreCase("5")) {
						relativeSpnCost.setVisibility(View.VISIBLE);
						edt3.setVisibility(View.GONE);
						listCostCenter = new ArrayList<String>();
						for (int j = 0; j < row.getVerifyList().size(); j++) {
							listCostCenter.add(row.getVerifyList().get(j).getDisplay());
						}
						listCostCenter.add(0, new StringBuilder().append(getString(R.string.select_caps)).append(" ").append(row.getLabel()).toString());
						spnCost.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, listCostCenter));

						if (!Utils.isEmpty(MainActivity.bookingData.getReqValue2())) {
							for (int j = 0; j < listCostCenter.size(); j++) {
								if (listCostCenter.get(j).equalsIgnoreCase(MainActivity.bookingData.getReqValue2())) {
									spnCost.setSelection(j);
									break;
								}
							}
						}

						if (!Utils.isEmpty(row.getDefValue())) {
							for (int j = 0; j < listCostCenter.size(); j++) {
								if (listCostCenter.get(j).equalsIgnoreCase(row.getDefValue())) {
									spnCost.setSelection(j);
									break;
								}
							}
						}
					} else if (row.getVCode().equalsIgnoreCase("4") || row.getVCode().equalsIgnoreCase("2")) {
						// When a mask is present, the masked setup replaces the password input
						// type, as in slot 0.
						relativeSpnCost.setVisibility(View.GONE);
						edt3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						edt3.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
						if (!Utils.isEmpty(row.getMask())) {
							edt3.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
							edt3.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt3.setMaskString(row.getMask());
						}
					} else {
						relativeSpnCost.setVisibility(View.GONE);
						edt3.setVisibility(View.VISIBLE);
						if (!Utils.isEmpty(row.getMask())) {
							edt3.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
							edt3.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt3.setMaskString(row.getMask());
						}
					}
					// There is no continue in slots 1 to 3, so the default value is also written
					// to the hidden text field when the spinner is used.
					edt3.setText(row.getDefValue());
				}
				// Slot 2 uses the first-thing spinner and booking value 3, with the same VCode
				// rules as slot 1.
				if (i == 2) {
					txt4.setVisibility(View.VISIBLE);
					frm4.setVisibility(View.VISIBLE);

					txt4.setText(new StringBuilder().append(row.getLabel())
							.append(" (").append(row.getMask()).append(")").toString().replace("!", "A"));
					txt4.setTag(row.getLabel());

					edt4.setInputType(InputType.TYPE_CLASS_TEXT);
					if (row.getVCode().equalsIgnoreCase("5")) {
						relativeSpnFirstThing.setVisibility(View.VISIBLE);
						edt4.setVisibility(View.GONE);
						listFirstThing = new ArrayList<String>();
						for (int j = 0; j < row.getVerifyList().size(); j++) {
							listFirstThing.add(row.getVerifyList().get(j).getDisplay());
						}
						listFirstThing.add(0, new StringBuilder().append(getString(R.string.select_caps)).append(" ").append(row.getLabel()).toString());
						spnFirstThing.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, listFirstThing));

						if (!Utils.isEmpty(MainActivity.bookingData.getReqValue3())) {
							for (int j = 0; j < listFirstThing.size(); j++) {
								if (listFirstThing.get(j).equalsIgnoreCase(MainActivity.bookingData.getReqValue3())) {
									spnFirstThing.setSelection(j);
									break;
								}
							}
						}

						if (!Utils.isEmpty(row.getDefValue())) {
							for (int j = 0; j < listFirstThing.size(); j++) {
								if (listFirstThing.get(j).equalsIgnoreCase(row.getDefValue())) {
									spnFirstThing.setSelection(j);
									break;
								}
							}
						}
					} else if (row.getVCode().equalsIgnoreCase("4") || row.getVCode().equalsIgnoreCase("2")) {
						spnFirstThing.setVisibility(View.GONE);
						edt4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						if (!Utils.isEmpty(row.getMask())) {
							edt4.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
							edt4.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt4.setMaskString(row.getMask());
						}
					} else {
						spnFirstThing.setVisibility(View.GONE);
						edt4.setVisibility(View.VISIBLE);
						if (!Utils.isEmpty(row.getMask())) {
							edt4.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
							edt4.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt4.setMaskString(row.getMask());
						}
					}
					edt4.setText(row.getDefValue());
				}
				// Slot 3 uses the password spinner and booking value 4, with the same VCode rules
				// as slot 1.
				if (i == 3) {
					txt5.setVisibility(View.VISIBLE);
					frm5.setVisibility(View.VISIBLE);

					txt5.setText(new StringBuilder().append(row.getLabel())
							.append(" (").append(row.getMask()).append(")").toString().replace("!", "A"));
					txt5.setTag(row.getLabel());

					edt5.setInputType(InputType.TYPE_CLASS_TEXT);
					if (row.getVCode().equalsIgnoreCase("5")) {
						relativeSpnPassword.setVisibility(View.VISIBLE);
						edt5.setVisibility(View.GONE);
						listPassword = new ArrayList<String>();
						for (int j = 0; j < row.getVerifyList().size(); j++) {
							listPassword.add(row.getVerifyList().get(j).getDisplay());
						}
						listPassword.add(0, new StringBuilder().append(getString(R.string.select_caps)).append(" ").append(row.getLabel()).toString());
						spnPassword.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, listPassword));

						if (!Utils.isEmpty(MainActivity.bookingData.getReqValue4())) {
							for (int j = 0; j < listPassword.size(); j++) {
								if (listPassword.get(j).equalsIgnoreCase(MainActivity.bookingData.getReqValue4())) {
									spnPassword.setSelection(j);
									break;
								}
							}
						}

						if (!Utils.isEmpty(row.getDefValue())) {
							for (int j = 0; j < listPassword.size(); j++) {
								if (listPassword.get(j).equalsIgnoreCase(row.getDefValue())) {
									spnPassword.setSelection(j);
									break;
								}
							}
						}
					} else if (row.getVCode().equalsIgnoreCase("4") || row.getVCode().equalsIgnoreCase("2")) {
						relativeSpnPassword.setVisibility(View.GONE);
						edt5.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						edt5.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						edt5.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
						if (!Utils.isEmpty(row.getMask())) {
							edt5.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
							edt5.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt5.setMaskString(row.getMask());
						}
					} else {
						relativeSpnPassword.setVisibility(View.GONE);
						edt5.setVisibility(View.VISIBLE);
						if (!Utils.isEmpty(row.getMask())) {
							edt5.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
							edt5.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt5.setMaskString(row.getMask());
						}
					}
					edt5.setText(row.getDefValue());
				}
			}
		}
		// TYPE_NULL replaces any input type chosen above, so no slot opens a keyboard, whatever
		// its VCode or mask.
		edt2.setEnabled(false);
		edt2.setInputType(InputType.TYPE_NULL);
		edt3.setEnabled(false);
		edt3.setInputType(InputType.TYPE_NULL);
		edt4.setEnabled(false);
		edt4.setInputType(InputType.TYPE_NULL);
		edt5.setEnabled(false);
		edt5.setInputType(InputType.TYPE_NULL);

		spnRideReason.setEnabled(false);
		spnCost.setEnabled(false);
		spnFirstThing.setEnabled(false);
		spnPassword.setEnabled(false);
	}

	/**** Method for Setting the Height of the ListView dynamically. ****/
	public void justifyPhoneListViewHeightBasedOnChildren(ListView listView) {
		// Sets the ListView height to the sum of its row heights plus the dividers between rows.
		// For example, three rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184. It returns
		// without change when no adapter is set yet.
		PhoneListAdapter adapter = (PhoneListAdapter) listView.getAdapter();
		if (adapter == null) {
			return;
		}
		ViewGroup vg = listView;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, vg);
			// measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
			// height, not one bounded by the list.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams par = listView.getLayoutParams();
		// There are count - 1 dividers between rows. For an empty adapter this adds one negative
		// divider height.
		par.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(par);
		listView.requestLayout();
	}

	public void justifyEmailListViewHeightBasedOnChildren(ListView listView) {
		// Same calculation as the phone version, cast to EmailListAdapter. A list holding a
		// different adapter type would throw ClassCastException.
		EmailListAdapter adapter = (EmailListAdapter) listView.getAdapter();
		if (adapter == null) {
			return;
		}
		ViewGroup vg = listView;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, vg);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams par = listView.getLayoutParams();
		par.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(par);
		listView.requestLayout();
	}

	/**
	 * Handed to both the phone and the email adapters as their row-button callback.
	 */
	PhoneListAdapter.OnMyButtonClickListner onMyButtonClickListner = new PhoneListAdapter.OnMyButtonClickListner() {
		@Override
		public void onButtonClick(View v, int position) {

		}
	};

	/**
	 * Runs without the progress indicator because a cached picture may already be showing. The
	 * returned id is what onSuccess matches the reply against.
	 */
	private void performGetProfilePic() {
		networManager.setProgressVisible(false);
		statusGetProfilePic = networManager.addRequest(
				WebServiceRequestBuilder.getCustomerProfilePicRequest(mCustInfoData.getUserID()),
				RequestMethod.POST, getActivity(), "ws_GetCustomerPicture");
	}

	/**
	 * Asks the service to email a password-change message to the customer's address, showing the
	 * progress indicator while it runs.
	 */
	private void performSendMailChangePassword() {
		networManager.setProgressVisible(true);
		statusSendMainChangePws = networManager.addRequest(
				WebServiceRequestBuilder.getSendMailChangePasswordRequest(
						mCustInfoData.getEmailAddress(), mCustInfoData.getFirstName()),
				RequestMethod.POST, getActivity(), "SendMailChangePassword");
	}


	/**
	 * Each edit button opens MyProfileEditFragment with a DisplayID of "Profile", "Corporate",
	 * "Phone" or "Email". It replaces this fragment in fragmentContainer and is added to the back
	 * stack, so Back returns here. The change-password button sends a request instead of
	 * navigating.
	 */
	@Override
	public void onClick(View v) {
		// Built on every click, including clicks that do not navigate.
		Bundle bundle = new Bundle();
		MyProfileEditFragment fragment = new MyProfileEditFragment();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		switch (v.getId()) {
			case R.id.btnEdit:
				bundle.putString("DisplayID", "Profile");
				fragment.setArguments(bundle);
				fm.beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
						.replace(R.id.fragmentContainer, fragment).addToBackStack(
						MyProfileEditFragment.class.getName()).commit();
				break;

			case R.id.btnChangepwd:
				performSendMailChangePassword();
				break;

			case R.id.btnCorporateEdit:
				bundle.putString("DisplayID", "Corporate");
				fragment.setArguments(bundle);
				fm.beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
						.replace(R.id.fragmentContainer, fragment).addToBackStack(
						MyProfileEditFragment.class.getName()).commit();
				break;

			case R.id.btnPhoneEdit:
				bundle.putString("DisplayID", "Phone");
				fragment.setArguments(bundle);
				fm.beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
						.replace(R.id.fragmentContainer, fragment).addToBackStack(
						MyProfileEditFragment.class.getName()).commit();
				break;

			case R.id.btnEmailEdit:
				bundle.putString("DisplayID", "Email");
				fragment.setArguments(bundle);
				fm.beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
						.replace(R.id.fragmentContainer, fragment).addToBackStack(
						MyProfileEditFragment.class.getName()).commit();
				break;
		}
	}

	/**
	 * Decodes the Base64 picture, writes it as a PNG into the app's private "imageDir" directory
	 * under imgName, and records the file URI in preferences under the user ID. That is the key
	 * onCreateView reads for its cached display. Each save to the same name overwrites the earlier
	 * file.
	 */
	private String saveToInternalSorage(String base64, String imgName) {
		ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
		// private app directory "imageDir"
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File mypath = new File(directory, imgName);

		try {
			// The stream and decoding sit inside the try, so an I/O error or bad image data skips
			// the preferences update and is only printed.
			FileOutputStream fos = new FileOutputStream(mypath);
			// Use the compress method on the BitMap object to write image to the OutputStream

			byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
			// Decoding yields a Bitmap only so it can be written again with compress.
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			decodedByte.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			// commit writes synchronously, so the cache entry is on disk before the image is
			// displayed.
			prefManager.getPrefs().edit().putString(mCustInfoData.getUserID(), Uri.fromFile(mypath).toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Built outside the try, so the URI is returned whether or not the write succeeded.
		return Uri.fromFile(mypath).toString();
	}

	/**
	 * Sends each reply to the handler whose stored request id matches. The reply shapes differ:
	 * the picture and customer-detail replies use ReturnStatus.Code as an int, the password mail
	 * uses a top-level "Status" string, and the picture update uses a top-level "Code" string. A
	 * reply whose id matches none of the four is ignored.
	 */
	@Override
	public void onSuccess(int id, String response) {
		// isAdded guards against touching views and resources after the fragment has been
		// detached.
		if (isAdded() && (!Utils.isEmpty(response))) {
			if (id == statusGetProfilePic) {
				try {
					JSONObject jObjResponse = new JSONObject(response);
					JSONObject jObjStatus = jObjResponse.getJSONObject("ReturnStatus");
					// A code of 1 means the reply carries a picture; any other code leaves the
					// current image in place.
					if (jObjStatus.getInt("Code") == 1) {
						progressBar.setVisibility(View.VISIBLE);
						String imgBase64 = jObjResponse.getString("Picture");
						// Saves the image first and then displays it from the saved file URI, so
						// the cache is refreshed before the view loads it.
						ImageLoader.getInstance().displayImage(
								saveToInternalSorage(imgBase64, mCustInfoData.getUserID()), imgProfile, options, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										super.onLoadingStarted(imageUri, view);
										progressBar.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										progressBar.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										super.onLoadingCancelled(imageUri, view);
										progressBar.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										super.onLoadingFailed(imageUri, view, failReason);
										progressBar.setVisibility(View.GONE);
									}
								});
					} else {
						jObjStatus.getInt("Code");
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.displayError(getActivity(), e.toString());
				}
			}
			else if (id == statusSendMainChangePws) {
				try {
					JSONObject jObjResponse = new JSONObject(response);
					// "1" means the mail was sent and shows the fixed confirmation text. Any other
					// status string is shown to the user as it is.
					if (jObjResponse.has("Status") && jObjResponse.getString("Status").equals("1")) {
						DialogHelper.popupMessage(getActivity(), "",
								getString(R.string.send_mail_change_password),
								getString(R.string.ok), null,
								null, null, true);
					}
					else if (jObjResponse.has("Status")) {
						DialogHelper.popupMessage(getActivity(), "",
								jObjResponse.getString("Status"),
								getString(R.string.ok), null,
								null, null, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.displayError(getActivity(), e.toString());
				}
			}
			else if (id == updateProfilePicRequestId) {
				try {
					JSONObject jObjResponse = new JSONObject(response);
					// Needs both a success code and the image file chosen in
					// MyProfileEditFragment. That file's URI becomes the new cached picture and is
					// displayed.
					if (jObjResponse.has("Code") && jObjResponse.getString("Code").equals("1")
							&& (MyProfileEditFragment.mFileImage != null)) {
						prefManager.getPrefs().edit().putString(mCustInfoData.getUserID(),
								Uri.fromFile(MyProfileEditFragment.mFileImage).toString()).commit();
						progressBar.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								Uri.fromFile(MyProfileEditFragment.mFileImage).toString(), imgProfile, options, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										super.onLoadingStarted(imageUri, view);
										progressBar.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										progressBar.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										super.onLoadingCancelled(imageUri, view);
										progressBar.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										super.onLoadingFailed(imageUri, view, failReason);
										progressBar.setVisibility(View.GONE);
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.displayError(getActivity(), e.toString());
				}
			}
			else if (id == statusUpdateCustDetail) {
				try {
					JSONObject jObjResponse = new JSONObject(response);
					JSONObject jObjStatus = jObjResponse.getJSONObject("ReturnStatus");
					// On success the returned CustInfo replaces the stored record, and the
					// displayed header is rebuilt from it.
					if (jObjStatus.getInt("Code") == 1) {
						Toast.displayMessage(getActivity(), R.string.profile_changed);
						JSONObject jObjCustInfo = jObjResponse.getJSONObject("CustInfo");
						SharedPreferences.Editor editor = prefManager.getPrefs().edit();
						editor.putString("custinfo", jObjCustInfo.toString());
						// The CCList array is stored separately and as an empty string when the
						// reply has none.
						editor.putString("cclist",
								(jObjCustInfo.has("CCList")) ?
										jObjCustInfo.getJSONArray("CCList").toString() : "");
						editor.commit();

						//Get the CustInfo object from the SharedPreferences
						mCustInfoData = new Gson().fromJson(
								prefManager.getPrefs().getString("custinfo", ""), CustInfoData.class);

						// Only the name, phone and email views are refreshed here. The contact
						// lists and corporate slots are rebuilt when onResume next runs.
						txtName.setText(new StringBuilder().append(mCustInfoData.getFirstName()).append(" ")
								.append(mCustInfoData.getLastName()).toString().toUpperCase());

						if ((mCustInfoData.getPhoneCountryCode().equals("+1")) ||
								(mCustInfoData.getPhoneCountryCode().equals("1"))) {
							Locale.setDefault(Locale.US);
							txtPhoneno.setText(
									PhoneNumberUtils.formatNumber(new StringBuilder().append(mCustInfoData.getPhoneCountryCode()).append(mCustInfoData.getPhoneNum()).toString())
											.toUpperCase());
						} else {
							txtPhoneno.setText(
									new StringBuilder().append(mCustInfoData.getPhoneCountryCode()).append(mCustInfoData.getPhoneNum()).toString().toUpperCase());
						}
						txtEmail.setText(mCustInfoData.getEmailAddress().toUpperCase());
					} else {
						// A non-success code shows the server's Message text in a dialog.
						DialogHelper.popupMessage(getActivity(), "",
								jObjStatus.getString("Message"),
								getString(R.string.ok), null,
								null, null, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.displayError(getActivity(), e.toString());
				}
			}
		} else {
			// Also reached when the fragment is no longer added, not just when the response is
			// empty.
			Toast.displayMessage(getActivity(), R.string.invalid_response);
		}
	}


	/**
	 * Re-registers for network replies after onStop removed the listener, and rebuilds the
	 * corporate slots and contact lists from the current mCustInfoData.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Fetched again so that the listener is added to the current singleton instance.
		networManager = NetworManager.getInstance();
		networManager.addListener(this);

		loadCorporateView();
		loadListViews();
	}

	/**
	 * After this, replies are no longer delivered here, so requests still in flight when the
	 * screen stops are not handled by this fragment.
	 */
	@Override
	public void onStop() {
		super.onStop();
		networManager.removeListeners(this);
	}

	/**
	 * Errors are shown only while the fragment is added, which avoids using a missing Activity.
	 */
	@Override
	public void onError(int id, String message) {
		if (isAdded()) {
			Toast.displayError(getActivity(), message);
		}
	}
}
