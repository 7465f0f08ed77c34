/*
 * Edits the signed-in customer's stored profile in one of four modes picked by the "DisplayID"
 * value: "Profile" for first and last name plus picture, "Corporate" for up to four account
 * requirements, and "Phone" or "Email" for contact lists. onCreateView parses the customer JSON
 * kept under the "custinfo" preference into mCustInfoData and builds the views for the mode. Each
 * successful web call edits that same object and writes it back under "custinfo", so the stored
 * JSON and the screen stay in step. A new picture goes from gallery or camera into the shared temp
 * file mFileImage, through the crop activity, then to Base64, and is uploaded only when Save is
 * pressed. Web responses count as success only when ReturnStatus.Code is "1".
 */
package com.belriren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belriren.CountryCodeListActivity;
import com.belriren.InternalStorageContentProvider;
import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.data.ConstantData;
import com.belriren.adapters.EditEmailListAdapter;
import com.belriren.adapters.EditPhoneListAdapter;
import com.belriren.data.AcctReqsData;
import com.belriren.data.CustInfoData;
import com.belriren.data.EmailContacts;
import com.belriren.data.PhoneContacts;
import com.belriren.listeners.Callbacks;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.AsyncWebServiceLoader;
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
import com.belriren.views.MyEditText;
import com.belriren.views.MyProgressDialog;
import com.belriren.views.MyTextView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedVignetteBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.splunk.mint.Mint;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every button through onClick. As a Requestlistener it gets NetworManager responses,
 * which are used only by the picture upload; the other calls take callbacks from their own
 * AsyncWebServiceLoader.
 */
public class MyProfileEditFragment extends Fragment implements View.OnClickListener,Requestlistener {

	private static final String TAG = MyProfileEditFragment.class.getSimpleName();
	/**
	 * Request codes for startActivityForResult. They must stay distinct because onActivityResult
	 * routes on them alone.
	 */
	private static final int INTENT_COUNTRY_CODE = 1; 
	private ImageView imgProfile = null;
	private MyEditText edtFirstname = null, edtLastname = null;
	private MyButton btnSave = null;
	private static final int INTENT_CAMERA = 2,INTENT_GALLERY = 3,INTENT_CROP_IMAGE = 4;
	private ProgressBar progressBar = null;
	/**
	 * Attached to the new-phone field only while the chosen country code is "+1"; onActivityResult
	 * adds or removes it when a code is picked.
	 */
	private PhoneNumberFormattingTextWatcher mWatcher = new PhoneNumberFormattingTextWatcher();
	private DisplayImageOptions options;
	/**
	 * Stays empty until displayImage encodes a picked or cropped image, and
	 * performUpdateProfilePic sends nothing while it is empty.
	 */
	private String imgBase64  = "";
	/**
	 * Gives access to the shared preferences that hold the "custinfo" JSON and the profile picture
	 * URI keyed by user ID.
	 */
	private CryptoManager prefManager = null;
	/**
	 * Working copy of the customer record, parsed in onCreateView. Every add, remove and save
	 * handler edits it and then serialises it back to "custinfo".
	 */
	private CustInfoData mCustInfoData=null;
	private NetworManager networManager = null;
	/**
	 * Spinner entries for the fourth requirement slot, with a "select" prompt at index 0; it stays
	 * null unless that slot's VCode is "5".
	 */
	private List<String> listPassword;
	/**
	 * Spinner entries for slots one to three, built the same way as listPassword.
	 * performNextVarificationWSCall reads them whenever the matching text field is hidden.
	 */
	private List<String> listRideReason= null,listCostCenter=null,listFirstThing= null;
	private MyProgressDialog myProgressDialog = null;
	/**
	 * Labels for requirement slots one to four. Requirement position i in the list fills txt(i+2),
	 * edt(i+2), frm(i+2), btnSave(i+1) and txtSave(i+1).
	 */
	private MyTextView txt2 = null,txt3 = null,txt4 = null,txt5 = null;
	private MaskEditText edt2 = null,edt3 = null,edt4 = null,edt5 = null;
	private RelativeLayout relativeSpnRide = null,relativeSpnCost = null,relativeSpnFirstThing = null,relativeSpnPassword = null;
	private Spinner spnRideReason = null,spnCost = null,spnFirstThing = null,spnPassword = null;
	private FrameLayout frm2 = null,frm3 = null,frm4 = null,frm5 = null;
	/**
	 * Per-slot "save this value" toggles. Their listeners in loadCorporate set the matching
	 * requirement's Save flag to "S" or "X".
	 */
	private ToggleButton btnSave1 = null,btnSave2 = null,btnSave3 = null,btnSave4 = null;
	private TextView txtSave1 = null,txtSave2 = null,txtSave3 = null,txtSave4 = null;
	/**
	 * Mode string read from arguments or saved state. Almost every handler branches on it, and it
	 * must not be null by the time onCreateView compares it.
	 */
	private String displayID=null;
	private LinearLayout lnrEditCorporate = null,lnrAddPhoneNumber = null,lnrAddEmail = null;
	private ListView phoneListView = null,emailListView = null;
	/**
	 * Adapter-backed copies of the contact lists, separate objects from those inside
	 * mCustInfoData. They are edited alongside them by the same index, so both must keep the same
	 * order.
	 */
	private ArrayList<PhoneContacts> listPhone = null;
	private ArrayList<EmailContacts> listEmail = null;
	private EditPhoneListAdapter phoneListAdapter = null;
	private EditEmailListAdapter emailListAdapter = null;
	private ScrollView sclEditProfile = null;
	private EditText edtAddEmailAddress = null,edtAddEmailNickname = null,edtAddPhoneNumber = null,edtAddPhoneNickname = null;
	private MyTextView txtAddCountryCode = null;
	private MyTextView txtHeader = null,txtNoPhoneContacts = null,txtNoEmailContacts = null;
	private ToggleButton btnMobilePhone = null,btnSendText = null;
	/**
	 * Row position picked for deletion. It is stored here because the confirm dialog's callback
	 * runs later and reads it then.
	 */
	private int index = 0;
	/**
	 * Static temp file path shared by camera capture, gallery copy, crop input and output, and
	 * Base64 encoding. onCreate sets it before any of these run.
	 */
	public static File mFileImage;

	//============================================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Chooses where the temp photo lives. openCamera repeats the same mounted check, so the
		// camera output URI and this file point at the same place.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileImage = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"temp_photo.jpg");
		} else {
			// With no external storage mounted, the file sits in app-private storage, and the
			// camera is then given a content-provider URI instead of this path.
			mFileImage = new File(getActivity().getFilesDir(), "temp_photo.jpg");
		}
	}

	//============================================================================================
	EditPhoneListAdapter.OnMyButtonClickListner onMyButtonClickListner = new EditPhoneListAdapter.OnMyButtonClickListner() {

		@Override
		public void onButtonClick(View v, int position) {
			// One listener is shared by the phone and email adapters. Only the delete icon is
			// handled, and displayID decides which list the position refers to.
			switch (v.getId()) {
			case R.id.imvDelete:
				// The tapped position is kept in the field because the positive-button callback
				// below only runs after the user confirms.
				index = position;
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.confirm_unfavorite_permanently);
				builder.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index is applied to mCustInfoData's list, not the adapter's list.
						// This only picks the tapped row because add operations sort both lists
						// the same way.
						if (displayID.equals("Phone")) {
							removePhoneNumber(mCustInfoData.getPhoneContacts().get(index));
						} else if (displayID.equals("Email")) {
							removeEmail(mCustInfoData.getEmailContacts().get(index));
						} 
					}
				});
				// An empty handler; the dialog closes on its own and nothing is removed.
				builder.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
				break;
			}
		}
	};	
	//============================================================================================

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is checked first so a recreated fragment keeps its mode; otherwise the mode
		// comes from the arguments. getBundle leaves displayID null if neither holds the key.
		if (savedInstanceState != null) {
			getBundle(savedInstanceState);
		}else{
			getBundle(getArguments());
		}
		View viewMyProfile = inflater.inflate(R.layout.fragment_my_profile_edit, container, false);
		prefManager = CryptoManager.getInstance(getActivity());
		// The progress dialog is created and then dismissed at once so it starts hidden. Only the
		// Corporate submit shows it.
		myProgressDialog = new MyProgressDialog(getActivity());
		myProgressDialog.dismiss();
		// Draws the profile picture with a rounded vignette, sized by the profile_pic and
		// margin_very_small dimensions.
		options = new DisplayImageOptions.Builder()
		.displayer(new RoundedVignetteBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.profile_pic), getResources().getDimensionPixelSize(R.dimen.margin_very_small))).build();

		progressBar = (ProgressBar) viewMyProfile.findViewById(R.id.progressBar);
		imgProfile = (ImageView) viewMyProfile.findViewById(R.id.imgProfile);
		btnSave = (MyButton) viewMyProfile.findViewById(R.id.btnSave);
		edtFirstname = (MyEditText) viewMyProfile.findViewById(R.id.edtFirstname);
		edtLastname = (MyEditText) viewMyProfile.findViewById(R.id.edtLastname);
		txtHeader = (MyTextView)viewMyProfile.findViewById(R.id.txtHeader);


		relativeSpnRide = (RelativeLayout) viewMyProfile.findViewById(R.id.relativeSpnRide);
		relativeSpnCost = (RelativeLayout) viewMyProfile.findViewById(R.id.relativeSpnCost);
		relativeSpnFirstThing = (RelativeLayout) viewMyProfile.findViewById(R.id.relativeSpnFirstThing);
		relativeSpnPassword = (RelativeLayout) viewMyProfile.findViewById(R.id.relativeSpnPassword);
		spnRideReason = (Spinner) viewMyProfile.findViewById(R.id.spnRideReason);
		spnCost = (Spinner) viewMyProfile.findViewById(R.id.spnCost);
		spnFirstThing = (Spinner) viewMyProfile.findViewById(R.id.spnFirstThing);
		spnPassword = (Spinner) viewMyProfile.findViewById(R.id.spnPassword);
		frm2= (FrameLayout) viewMyProfile.findViewById(R.id.frm2);
		frm3= (FrameLayout) viewMyProfile.findViewById(R.id.frm3);
		frm4= (FrameLayout) viewMyProfile.findViewById(R.id.frm4);
		frm5= (FrameLayout) viewMyProfile.findViewById(R.id.frm5);
		txt2 = (MyTextView)viewMyProfile.findViewById(R.id.txt2);
		txt3 = (MyTextView)viewMyProfile.findViewById(R.id.txt3);
		txt4 = (MyTextView)viewMyProfile.findViewById(R.id.txt4);
		txt5 = (MyTextView)viewMyProfile.findViewById(R.id.txt5);
		edt2 = (MaskEditText) viewMyProfile.findViewById(R.id.edt2);
		edt3 = (MaskEditText) viewMyProfile.findViewById(R.id.edt3);
		edt4 = (MaskEditText) viewMyProfile.findViewById(R.id.edt4);
		edt5 = (MaskEditText) viewMyProfile.findViewById(R.id.edt5);

		btnSave1 = (ToggleButton) viewMyProfile.findViewById(R.id.btnSave1);
		btnSave2 = (ToggleButton) viewMyProfile.findViewById(R.id.btnSave2);
		btnSave3 = (ToggleButton) viewMyProfile.findViewById(R.id.btnSave3);
		btnSave4 = (ToggleButton) viewMyProfile.findViewById(R.id.btnSave4);
		txtSave1 = (TextView) viewMyProfile.findViewById(R.id.txtSave1);
		txtSave2 = (TextView) viewMyProfile.findViewById(R.id.txtSave2);
		txtSave3 = (TextView) viewMyProfile.findViewById(R.id.txtSave3);
		txtSave4 = (TextView) viewMyProfile.findViewById(R.id.txtSave4);
		
		phoneListView = (ListView)viewMyProfile.findViewById(R.id.phoneListView);
		emailListView = (ListView)viewMyProfile.findViewById(R.id.emailListView);
		lnrEditCorporate = (LinearLayout)viewMyProfile.findViewById(R.id.lnrEditCorporate);
		lnrAddPhoneNumber = (LinearLayout)viewMyProfile.findViewById(R.id.lnrAddPhoneNumber);
		lnrAddEmail = (LinearLayout)viewMyProfile.findViewById(R.id.lnrAddEmail);
		sclEditProfile = (ScrollView)viewMyProfile.findViewById(R.id.sclEditProfile);


		txtAddCountryCode = (MyTextView)viewMyProfile.findViewById(R.id.txtAddCountryCode);
		edtAddEmailAddress = (EditText)viewMyProfile.findViewById(R.id.edtAddEmailAddress);
		edtAddEmailNickname = (EditText)viewMyProfile.findViewById(R.id.edtAddEmailNickname);
		edtAddPhoneNumber = (EditText)viewMyProfile.findViewById(R.id.edtAddPhoneNumber);
		edtAddPhoneNickname = (EditText)viewMyProfile.findViewById(R.id.edtAddPhoneNickname);
		btnMobilePhone = (ToggleButton)viewMyProfile.findViewById(R.id.btnMobilePhone);
		btnSendText = (ToggleButton)viewMyProfile.findViewById(R.id.btnSendText);
		txtNoPhoneContacts = (MyTextView)viewMyProfile.findViewById(R.id.txtNoPhoneContacts);
		txtNoEmailContacts = (MyTextView)viewMyProfile.findViewById(R.id.txtNoEmailContacts);
		
		// All four requirement slots start hidden. loadCorporate reveals one slot per requirement
		// present, so unused slots stay invisible.
		txt2.setVisibility(View.GONE);
		txt3.setVisibility(View.GONE);
		txt4.setVisibility(View.GONE);
		txt5.setVisibility(View.GONE);
		frm2.setVisibility(View.GONE);
		frm3.setVisibility(View.GONE);
		frm4.setVisibility(View.GONE);
		frm5.setVisibility(View.GONE);
		btnSave1.setVisibility(View.GONE);
		btnSave2.setVisibility(View.GONE);
		btnSave3.setVisibility(View.GONE);
		btnSave4.setVisibility(View.GONE);
		txtSave1.setVisibility(View.GONE); 
		txtSave2.setVisibility(View.GONE);
		txtSave3.setVisibility(View.GONE);
		txtSave4.setVisibility(View.GONE);


		// The mode picks the single visible container and the main button's label. "SAVE" submits
		// the edits, while "ADD" opens the add-contact form in onClick.
		if (displayID.equals("Profile")) {
			sclEditProfile.setVisibility(View.VISIBLE);
			btnSave.setText("SAVE");
		} else if(displayID.equals("Corporate")){
			lnrEditCorporate.setVisibility(View.VISIBLE);
			btnSave.setText("SAVE");
		} else if (displayID.equals("Phone")) {
			phoneListView.setVisibility(View.VISIBLE);
			btnSave.setText("ADD");
		} else if (displayID.equals("Email")) {
			emailListView.setVisibility(View.VISIBLE);
			btnSave.setText("ADD");
		}
		// Names are capped at 15 characters at input time.
		edtFirstname.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		edtLastname.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });

		imgProfile.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		txtAddCountryCode.setOnClickListener(this);
		viewMyProfile.findViewById(R.id.btnAddPhoneCancel).setOnClickListener(this);
		viewMyProfile.findViewById(R.id.btnAddPhoneSubmit).setOnClickListener(this);
		viewMyProfile.findViewById(R.id.btnAddEmailCancel).setOnClickListener(this);
		viewMyProfile.findViewById(R.id.btnAddEmailSubmit).setOnClickListener(this);

		// Registration lets the picture-upload response reach onSuccess or onError. onResume
		// registers again and onStop removes it.
		networManager = NetworManager.getInstance();
		networManager.addListener(this);
		// Shown before the image request starts; each terminal callback of the loading listener
		// hides it again.
		progressBar.setVisibility(View.VISIBLE);

		// Requires a "custinfo" entry; with the "" default, Gson returns null and the first member
		// access below throws.
		mCustInfoData = new Gson().fromJson(prefManager.getPrefs().getString("custinfo",""), CustInfoData.class);

		// The cached picture URI is stored in preferences under the user's ID. An empty default
		// means no picture is shown, and the failure callback hides the spinner.
		ImageLoader.getInstance().displayImage(prefManager.getPrefs().getString(mCustInfoData.getUserID(), ""), imgProfile,options,new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(final String imageUri,
					View view,final Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				progressBar.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				progressBar.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				progressBar.setVisibility(View.GONE);
			}
		});

		// Names are filled in for every mode, even though only Profile mode shows them.
		edtFirstname.setText(mCustInfoData.getFirstName().trim());
		edtLastname.setText(mCustInfoData.getLastName().trim());
		// Sets the header for the mode. Phone, Email and Corporate also build their content, and
		// those loaders depend on mCustInfoData being parsed above.
		if (displayID.equals("Profile")) {
			txtHeader.setText("EDIT PROFILE");
		} else if(displayID.equals("Phone")){
			txtHeader.setText("EDIT/ADD PHONE NUMBER");
			loadListViews();
		} else if (displayID.equals("Email")){
			txtHeader.setText("EDIT/ADD EMAIL ADDRESS");
			loadListViews();
		} else if (displayID.equals("Corporate")){
			txtHeader.setText("EDIT/SAVE ACCOUNT REQUIREMENTS");
			loadCorporate();
		}

		// Keeps send-text tied to mobile: checking mobile also checks and enables send-text, and
		// unchecking it forces send-text off and disabled. loadForEdit relies on this order.
		btnMobilePhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					btnSendText.setChecked(true);
					btnSendText.setEnabled(true);
				} else {
					btnSendText.setChecked(false);
					btnSendText.setEnabled(false);
				}
			}
		});
		return viewMyProfile;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Casts to MainActivity for the title and bottom bar. If the fragment is hosted elsewhere,
		// the ClassCastException is logged and reported instead of crashing.
		try {
			((MainActivity) getActivity()).setTitle(getString(R.string.menu_my_profile).toUpperCase(Locale.getDefault()));
			((MainActivity)getActivity()).setBottomBarVisibility(true);
		} catch (Exception e) {
			e.printStackTrace();
			Mint.logException(e);
		}
	}

	/**
	 * Converts the contact list to JSON and back with Gson so listPhone or listEmail holds fresh
	 * objects, separate from mCustInfoData's. Handlers must therefore update both lists.
	 */
	private void loadListViews(){
		try {
			// Fetches the preferences wrapper again; onCreateView has already set it by the time
			// this runs.
			prefManager = CryptoManager.getInstance(getActivity());
			Gson gson = new Gson();
			if (displayID.equals("Phone")) {
				// If the list is null, Gson writes the text "null", the JSONArray constructor
				// throws, and the catch below shows the exception as an error toast.
				String strPhoneContacts = gson.toJson(mCustInfoData.getPhoneContacts());
				listPhone = new ArrayList<PhoneContacts>();
				if (!Utils.isEmpty(strPhoneContacts)) {
					JSONArray jArray = new JSONArray(strPhoneContacts);
					// A non-empty list gets its adapter through runOnUiThread, which runs at once
					// when already on the UI thread. An empty list takes the else branch.
					if (jArray.length() > 0) {
						for (int i = 0; i < jArray.length(); i++) {
							listPhone.add(new Gson().fromJson(jArray.getJSONObject(i).toString(),PhoneContacts.class));
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								phoneListAdapter = new EditPhoneListAdapter(getActivity(),listPhone, onMyButtonClickListner);
								phoneListView.setAdapter(phoneListAdapter);
							}
						});
					} else {
						// The adapter is still created for an empty list so addPhoneNumber's
						// notifyDataSetChanged has a non-null adapter. The list is hidden and the
						// "no contacts" text is shown.
						phoneListAdapter = new EditPhoneListAdapter(getActivity(),listPhone, onMyButtonClickListner);
						phoneListView.setAdapter(phoneListAdapter);
						phoneListView.setVisibility(View.GONE);
						txtNoPhoneContacts.setVisibility(View.VISIBLE);
					}
				}
			} else if (displayID.equals("Email")) {
				String strEmailContacts = gson.toJson(mCustInfoData.getEmailContacts());
				listEmail = new ArrayList<EmailContacts>();
				if (!Utils.isEmpty(strEmailContacts)) {
					JSONArray jArray = new JSONArray(strEmailContacts);
					// Mirrors the phone branch for email contacts, including the separate copies
					// in listEmail and the empty-list adapter.
					if (jArray.length() > 0) {
						for (int i = 0; i < jArray.length(); i++) {
							listEmail.add(new Gson().fromJson(jArray.getJSONObject(i).toString(),EmailContacts.class));
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								emailListAdapter = new EditEmailListAdapter(getActivity(),listEmail, onMyButtonClickListner);
								emailListView.setAdapter(emailListAdapter);
							}
						});
					} else {
						// As with phones, an empty email list still gets an adapter so addEmail
						// can refresh it after the first address is added.
						emailListAdapter = new EditEmailListAdapter(getActivity(),listEmail, onMyButtonClickListner);
						emailListView.setAdapter(emailListAdapter);
						emailListView.setVisibility(View.GONE);
						txtNoEmailContacts.setVisibility(View.VISIBLE);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Mint.logException(e);
			Toast.displayError(getActivity(), TAG+" : "+e.toString());
		}	
	}

	/**
	 * Maps account requirements by list position: index 0 to 3 fill slots one to four. Any entries
	 * beyond four get no view, and this loop also sets each field's input type and default.
	 */
	private void loadCorporate(){
		for (int i = 0; i < mCustInfoData.getAcctReqs().size(); i++) {
			AcctReqsData data = mCustInfoData.getAcctReqs().get(i);
			if (i==0) {
				txt2.setVisibility(View.VISIBLE);
				frm2.setVisibility(View.VISIBLE);
				btnSave1.setVisibility(View.VISIBLE);
				txtSave1.setVisibility(View.VISIBLE); 
				// The label shows the mask with '!' turned into 'A'. For example, label "PO" with
				// mask "!!99" becomes "PO (AA99)", and the raw label is kept as the tag.
				txt2.setText((data.getLabel()+" ("+data.getMask()+")").replace("!","A"));
				txt2.setTag(data.getLabel());
				// Resets the field to plain text before the VCode branches apply their own type.
				edt2.setInputType(InputType.TYPE_CLASS_TEXT);
				// VCode "5" uses a spinner of the verify-list display strings instead of the text
				// field. A prompt is inserted at index 0, so each server entry moves down one
				// place.
				if (data.getVCode().equalsIgnoreCase("5")) {
					relativeSpnRide.setVisibility(View.VISIBLE);
					edt2.setVisibility(View.GONE);
					listRideReason = new ArrayList<String>();
					for (int j = 0; j < data.getVerifyList().size(); j++) {
						listRideReason.add(data.getVerifyList().get(j).getDisplay());
					}
					listRideReason.add(0, getString(R.string.select_caps) +" "+ data.getLabel());
					spnRideReason.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner,listRideReason));
					// Preselects the default by case-insensitive match. For example, entries
					// ["Meeting", "Airport"] become [prompt, "Meeting", "Airport"], and a default
					// of "airport" selects index 2; with no match the prompt stays selected.
					if(!Utils.isEmpty(data.getDefValue())){
						for (int j = 0; j < listRideReason.size(); j++) {
							if (listRideReason.get(j).equalsIgnoreCase(data.getDefValue())) {
								spnRideReason.setSelection(j);
								break;
							}
						}
					}
				} else {
					// For the first slot, VCodes 4, 3 and 2 set up a password field; any other
					// non-5 code keeps plain text. Either way the mask and the default apply.
					if (data.getVCode().equalsIgnoreCase("4") || data.getVCode().equalsIgnoreCase("3") || data.getVCode().equalsIgnoreCase("2")) {
						relativeSpnRide.setVisibility(View.GONE);
						// The password variation is set first, but a non-empty mask below replaces
						// it with cap-characters text, so a masked field of these codes shows its
						// characters.
						edt2.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						edt2.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
						if (!Utils.isEmpty(data.getMask())) {
							edt2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
							edt2.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt2.setMaskString(data.getMask());
						}
					}else{
						relativeSpnRide.setVisibility(View.GONE);
						// Plain-text codes make the field visible again and apply the mask only
						// when one is given.
						edt2.setVisibility(View.VISIBLE);
						if (!Utils.isEmpty(data.getMask())) {
							edt2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
							edt2.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt2.setMaskString(data.getMask());
						}
					}
					// For the first slot, the default text is set only on the text-field path; the
					// spinner path already used the default for its selection.
					if(!Utils.isEmpty(data.getDefValue())) edt2.setText(data.getDefValue());
				}
			} else if (i==1) {
				txt3.setVisibility(View.VISIBLE);
				frm3.setVisibility(View.VISIBLE);
				btnSave2.setVisibility(View.VISIBLE);
				txtSave2.setVisibility(View.VISIBLE);
				txt3.setText((data.getLabel()+" ("+data.getMask()+")").replace("!","A"));
				txt3.setTag(data.getLabel());
				edt3.setInputType(InputType.TYPE_CLASS_TEXT);
				// Slot two repeats the VCode "5" spinner setup with listCostCenter and spnCost.
				if (data.getVCode().equalsIgnoreCase("5")) {
					relativeSpnCost.setVisibility(View.VISIBLE);
					edt3.setVisibility(View.GONE);
					listCostCenter = new ArrayList<String>();
					for (int j = 0; j < data.getVerifyList().size(); j++) {
						listCostCenter.add(data.getVerifyList().get(j).getDisplay());
					}
					listCostCenter.add(0, getString(R.string.select_caps) +" "+ data.getLabel());
					spnCost.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner,listCostCenter));
					if(!Utils.isEmpty(data.getDefValue())){
						for (int j = 0; j < listCostCenter.size(); j++) {
							if (listCostCenter.get(j).equalsIgnoreCase(data.getDefValue())) {
								spnCost.setSelection(j);
								break;
							}
						}
					}
				} else {
					// From the second slot on, only VCodes "4" and "2" take the password path; "3"
					// falls through to the plain-text branch.
					if (data.getVCode().equalsIgnoreCase("4") || data.getVCode().equalsIgnoreCase("2")) {
						relativeSpnCost.setVisibility(View.GONE);
						edt3.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						edt3.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
						if (!Utils.isEmpty(data.getMask())) {
							edt3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
							edt3.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt3.setMaskString(data.getMask());
						}
					}else{
						relativeSpnCost.setVisibility(View.GONE);
						edt3.setVisibility(View.VISIBLE);
						if (!Utils.isEmpty(data.getMask())) {
							edt3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
							edt3.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt3.setMaskString(data.getMask());
						}
					}
				}
				// From slot two on, the default is written into the text field after the branch,
				// so it runs even when the spinner is shown and the field is hidden.
				if(!Utils.isEmpty(data.getDefValue())) edt3.setText(data.getDefValue());
			} else if (i==2) {
				txt4.setVisibility(View.VISIBLE);
				frm4.setVisibility(View.VISIBLE);
				btnSave3.setVisibility(View.VISIBLE);
				txtSave3.setVisibility(View.VISIBLE);
				txt4.setText((data.getLabel()+" ("+data.getMask()+")").replace("!","A"));
				txt4.setTag(data.getLabel());
				edt4.setInputType(InputType.TYPE_CLASS_TEXT);
				// Slot three builds its spinner from listFirstThing in the same prompt-first way.
				if (data.getVCode().equalsIgnoreCase("5")) {
					relativeSpnFirstThing.setVisibility(View.VISIBLE);
					edt4.setVisibility(View.GONE);
					listFirstThing = new ArrayList<String>();
					for (int j = 0; j < data.getVerifyList().size(); j++) {
						listFirstThing.add(data.getVerifyList().get(j).getDisplay());
					}
					listFirstThing.add(0, getString(R.string.select_caps) +" "+ data.getLabel());
					spnFirstThing.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner,listFirstThing));
					if(!Utils.isEmpty(data.getDefValue())){
						for (int j = 0; j < listFirstThing.size(); j++) {
							if (listFirstThing.get(j).equalsIgnoreCase(data.getDefValue())) {
								spnFirstThing.setSelection(j);
								break;
							}
						}
					}
				}else {
					if (data.getVCode().equalsIgnoreCase("4") || data.getVCode().equalsIgnoreCase("2")) {
						spnFirstThing.setVisibility(View.GONE);
						edt4.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						if (!Utils.isEmpty(data.getMask())) {
							edt4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
							edt4.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt4.setMaskString(data.getMask());
						}
					} else{
						spnFirstThing.setVisibility(View.GONE);
						edt4.setVisibility(View.VISIBLE);
						if (!Utils.isEmpty(data.getMask())) {
							edt4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
							edt4.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt4.setMaskString(data.getMask());
						}
					}
				}
				if(!Utils.isEmpty(data.getDefValue())) edt4.setText(data.getDefValue());
			} else if (i==3) {
				txt5.setVisibility(View.VISIBLE);
				frm5.setVisibility(View.VISIBLE);
				btnSave4.setVisibility(View.VISIBLE);
				txtSave4.setVisibility(View.VISIBLE);
				txt5.setText((data.getLabel()+" ("+data.getMask()+")").replace("!","A"));
				txt5.setTag(data.getLabel());
				edt5.setInputType(InputType.TYPE_CLASS_TEXT);
				// Slot four builds its spinner from listPassword in the same way as the other
				// slots.
				if (data.getVCode().equalsIgnoreCase("5")) {
					relativeSpnPassword.setVisibility(View.VISIBLE);
					edt5.setVisibility(View.GONE);
					listPassword = new ArrayList<String>();
					for (int j = 0; j < data.getVerifyList().size(); j++) {
						listPassword.add(data.getVerifyList().get(j).getDisplay());
					}
					listPassword.add(0, getString(R.string.select_caps) +" "+ data.getLabel());
					spnPassword.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner,listPassword));
					if(!Utils.isEmpty(data.getDefValue())){
						for (int j = 0; j < listPassword.size(); j++) {
							if (listPassword.get(j).equalsIgnoreCase(data.getDefValue())) {
								spnPassword.setSelection(j);
								break;
							}
						}
					}
				}else {
					// As in the other slots, a non-empty mask below replaces the password input
					// type with cap-characters text.
					if (data.getVCode().equalsIgnoreCase("4") || data.getVCode().equalsIgnoreCase("2")) {
						relativeSpnPassword.setVisibility(View.GONE);
						edt5.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						edt5.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						edt5.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
						if (!Utils.isEmpty(data.getMask())) {
							edt5.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS| InputType.TYPE_CLASS_TEXT);
							edt5.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt5.setMaskString(data.getMask());
						}
					}else{
						relativeSpnPassword.setVisibility(View.GONE);
						edt5.setVisibility(View.VISIBLE);
						if (!Utils.isEmpty(data.getMask())) {
							edt5.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS|InputType.TYPE_CLASS_TEXT);
							edt5.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
							edt5.setMaskString(data.getMask());
						}
					}
				}
				if(!Utils.isEmpty(data.getDefValue())) edt5.setText(data.getDefValue());
			}
		}

		// Each toggle has a fixed btnNum of 1 to 4 and marks every requirement whose ReqNum parses
		// to that number. Checked sets "S" and unchecked sets "X", and
		// performNextVarificationWSCall sends these flags. ReqNum must be numeric or parseInt
		// throws.
		btnSave1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			int btnNum = 1;
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Matching is by ReqNum rather than list position, so toggle one only affects the
				// first slot's requirement when that requirement's ReqNum is "1".
				for (int i = 0; i < mCustInfoData.getAcctReqs().size(); i++) {
					AcctReqsData data = mCustInfoData.getAcctReqs().get(i);
					int reqNum = Integer.parseInt(data.getReqNum());
					if (btnNum == reqNum) {
						if (isChecked)
							data.setSave("S");
						else
							data.setSave("X");
					}
				}
			}
		});

		// The same as the first toggle, for ReqNum 2.
		btnSave2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			int btnNum = 2;
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				for (int i = 0; i < mCustInfoData.getAcctReqs().size(); i++) {
					AcctReqsData data = mCustInfoData.getAcctReqs().get(i);
					int reqNum = Integer.parseInt(data.getReqNum());
					if (btnNum == reqNum) {
						if (isChecked)
							data.setSave("S");
						else
							data.setSave("X");
					}
				}
			}
		});

		// The same as the first toggle, for ReqNum 3.
		btnSave3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			int btnNum = 3;
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				for (int i = 0; i < mCustInfoData.getAcctReqs().size(); i++) {
					AcctReqsData data = mCustInfoData.getAcctReqs().get(i);
					int reqNum = Integer.parseInt(data.getReqNum());
					if (btnNum == reqNum) {
						if (isChecked)
							data.setSave("S");
						else
							data.setSave("X");
					}
				}
			}
		});

		// The same as the first toggle, for ReqNum 4.
		btnSave4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			int btnNum = 4;
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				for (int i = 0; i < mCustInfoData.getAcctReqs().size(); i++) {
					AcctReqsData data = mCustInfoData.getAcctReqs().get(i);
					int reqNum = Integer.parseInt(data.getReqNum());
					if (btnNum == reqNum) {
						if (isChecked)
							data.setSave("S");
						else
							data.setSave("X");
					}
				}
			}
		});	
	}

	//============================================================================================

	/**
	 * Reads the display mode ("DisplayID") from the given bundle, if present.
	 * @param bundle 
	 */
	private void getBundle(final Bundle bundle) {
		try {
			// A missing key or bundle leaves displayID at its current value, which on first
			// creation is null.
			if(bundle != null && bundle.containsKey("DisplayID")){
				displayID = bundle.getString("DisplayID");
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the mode lets onCreateView restore it from savedInstanceState after recreation.
		outState.putString("DisplayID", displayID);
	}
	//============================================================================================

	private void performUpdateProfile() {
		// Sends the trimmed names together with the stored phone country code and number, which
		// this screen does not edit. NetworManager's progress indicator is shown first.
		networManager.setProgressVisible(true);
		final String url = ConstantData.SERVICE_URL + "ws_UpdateCustomerName";
		AsyncWebServiceLoader mAsyncWebServiceLoader = new AsyncWebServiceLoader(url, RequestMethod.POST,WebServiceRequestBuilder.getUpdateCustomerName(getActivity(),mCustInfoData.getUserID(), edtFirstname.getText().toString().trim(), edtLastname.getText().toString().trim(),mCustInfoData.getPhoneCountryCode().toString().trim(),mCustInfoData.getPhoneNum().toString().trim()));
		mAsyncWebServiceLoader.setCallback(new Callbacks() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing Code becomes "", which fails the "1" check below and shows the
					// error toast with the message, or "" if that is missing too.
					final String	statusCode = jsonObject.getJSONObject("ReturnStatus").has("Code") ? jsonObject.getJSONObject("ReturnStatus").getString("Code")  : "";
					final String	statusMessage = jsonObject.getJSONObject("ReturnStatus").has("Message") ? jsonObject.getJSONObject("ReturnStatus").getString("Message") : "";
					if (statusCode.equalsIgnoreCase("1")) {
						// The fields are read again when the response arrives, so the stored names
						// are whatever the fields hold then.
						mCustInfoData.setFirstName(edtFirstname.getText().toString().trim());
						mCustInfoData.setLastName(edtLastname.getText().toString().trim());
						Gson gson = new Gson();
						String jsonString = gson.toJson(mCustInfoData);
						JSONObject jObjCustInfo;
						try {
							jObjCustInfo = new JSONObject(jsonString);
							// Writes the updated record back to "custinfo" so other screens that
							// read the preference see the new name.
							SharedPreferences.Editor editor = prefManager.getPrefs().edit();
							editor.putString("custinfo", jObjCustInfo.toString()); // Storing custinfo 
							editor.commit(); 
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.displayMessage(getActivity(), statusMessage);
					} else {
						Toast.displayError(getActivity(), statusMessage);
					}				
				} catch (Exception e) {}
			}
			@Override
			public void onError(String error) {
				Toast.displayError(getActivity(),error);
			}
		});
		mAsyncWebServiceLoader.execute();
	}

	//============================================================================================

	private void performUpdateProfilePic() {
		// Uploads only when displayImage has produced Base64 data. The request goes through
		// NetworManager, and its id is stored in MyProfileMainFragment's static
		// updateProfilePicRequestId.
		if(!Utils.isEmpty(imgBase64)){
			networManager.setProgressVisible(true);
			MyProfileMainFragment.updateProfilePicRequestId = networManager.addRequest(WebServiceRequestBuilder.getSetCustomerProfilePicRequest(mCustInfoData.getUserID(),imgBase64), RequestMethod.POST, getActivity(), "ws_SetCustomerPicture");
		}
	}

	//============================================================================================

	@Override
	public void onClick(View v) {
		// The intent is built on every click but only used for the country-code case.
		final Intent intent = new Intent(getActivity(), CountryCodeListActivity.class);
		switch (v.getId()) {
		case R.id.imgProfile:
			openTakePicDialog();
			break;
		case R.id.btnSave:
			// Profile save checks the names first, then starts the picture upload and the name
			// update as two independent requests.
			if (displayID.equals("Profile")) {
				if (validationCheck()) {
					performUpdateProfilePic();
					performUpdateProfile();
				}
			} else if (displayID.equals("Corporate")) {
				performNextVarificationWSCall();
			} else if (displayID.equals("Phone")) {
				// ADD swaps the list for the add form and hides the main button. Cancel, or a
				// successful submit, restores both.
				lnrAddPhoneNumber.setVisibility(View.VISIBLE);
				phoneListView.setVisibility(View.GONE);
				btnSave.setVisibility(View.GONE);

			} else if (displayID.equals("Email")) {
				lnrAddEmail.setVisibility(View.VISIBLE);
				emailListView.setVisibility(View.GONE);
				btnSave.setVisibility(View.GONE);
			}
			break;
		case R.id.txtAddCountryCode:
			startActivityForResult(intent, INTENT_COUNTRY_CODE);
			getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
			break;
		case R.id.btnAddPhoneCancel:
			// Cancel resets the form to its defaults: empty fields, "+1" as the code, and both
			// toggles on. It does not re-apply the "+1" formatter or its length filter.
			edtAddPhoneNumber.setText("");
			edtAddPhoneNickname.setText("");
			txtAddCountryCode.setText("+1");
			btnMobilePhone.setChecked(true);
			btnSendText.setChecked(true);
			lnrAddPhoneNumber.setVisibility(View.GONE);
			phoneListView.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.VISIBLE);
			break;
		case R.id.btnAddPhoneSubmit:
			try {
				// Only blank input is rejected: nickname is checked first, then the number. Format
				// is left to the server.
				if (edtAddPhoneNickname.getText().toString().trim().equals("")) {
					Toast.displayError(getActivity(), "Enter Nickname");
				} else if (edtAddPhoneNumber.getText().toString().trim().equals("")) {
					Toast.displayError(getActivity(), "Enter Phone Number");
				} else {
					addPhoneNumber();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btnAddEmailCancel:
			edtAddEmailAddress.setText("");
			edtAddEmailNickname.setText("");
			lnrAddEmail.setVisibility(View.GONE);
			emailListView.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.VISIBLE);
			break;
		case R.id.btnAddEmailSubmit:
			try {
				// The email form is checked in the same order, nickname before address, with no
				// format check.
				if (edtAddEmailNickname.getText().toString().trim().equals("")) {
					Toast.displayError(getActivity(), "Enter Nickname");
				} else if (edtAddEmailAddress.getText().toString().trim().equals("")) {
					Toast.displayError(getActivity(), "Enter Email Address");
				} else {
					addEmail();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	//============================================================================================

	private boolean validationCheck() {
		// Only the first empty name produces a message. The text is not trimmed here, so spaces
		// alone count as filled if Utils.isEmpty treats them that way.
		boolean valid = false;
		if(Utils.isEmpty(edtFirstname.getText().toString())){
			Toast.displayMessage(getActivity(), R.string.enter_firstname);
		}else if (Utils.isEmpty(edtLastname.getText().toString())) {
			Toast.displayMessage(getActivity(), R.string.enter_lastname);
		}else{valid = true;}
		return valid;
	}

	//============================================================================================

	private void openTakePicDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(new CharSequence[] { getString(R.string.gallery),getString(R.string.camera) },
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// "which" follows the order of the items array above: 0 is gallery and 1 is
				// camera.
				switch (which) {
				case 0:
					// Gallery
					openGallery();
					break;
				case 1:
					// Camera
					openCamera();
					break;
				}
			}
		});
		builder.show();
	}

	//============================================================================================

	private void openCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			final String state = Environment.getExternalStorageState();
			Uri mImageCaptureUri;
			// The camera writes straight into mFileImage when external storage is mounted, or to
			// the internal content provider otherwise. The same check in onCreate chose
			// mFileImage's location.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileImage);
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			// The result arrives in onActivityResult as INTENT_CAMERA, which then launches the
			// crop step.
			startActivityForResult(intent, INTENT_CAMERA);
		} catch (final ActivityNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	//============================================================================================

	private void openGallery() {
		try {
			// The picked image comes back as a content URI in onActivityResult, which copies it
			// into mFileImage before cropping.
			final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, INTENT_GALLERY);
		} catch (final ActivityNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	private void cropImage() {
		try{
			// The crop activity reads from and writes back to the mFileImage path, with a square
			// 1:1 crop scaled to 400 by 400 pixels. displayImage then encodes that same file.
			Intent cropIntent = new Intent(getActivity(),  CropImage.class);
			cropIntent.putExtra("image-path",mFileImage.getPath());
			cropIntent.putExtra("scale", true);
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("outputX", 400);
			cropIntent.putExtra("outputY", 400);
			startActivityForResult(cropIntent, INTENT_CROP_IMAGE);
		}catch (final ActivityNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	//============================================================================================

	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		// Copies in 2048-byte chunks until read returns -1. It does not close either stream; the
		// caller owns them and closes both.
		byte[] buffer = new byte[2048];
		while (true) {
			int byteCount = input.read(buffer);
			if (byteCount == -1) {
				break;
			}
			output.write(buffer, 0, byteCount);
		}
	}
	private void displayImage() {
		// Encodes the file to Base64 before display so a later Save uploads exactly the image
		// shown. The picture is loaded from the file URI with the same rounded options.
		if (mFileImage != null) {
			progressBar.setVisibility(View.VISIBLE);
			imgBase64 = Utils.getBase64FromImageFile(mFileImage);
			String profPicUrl = Uri.fromFile(mFileImage).toString();
			ImageLoader.getInstance().displayImage(profPicUrl, imgProfile,options,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
					progressBar.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingComplete(final String imageUri,View view,final Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					progressBar.setVisibility(View.GONE);
					
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					super.onLoadingCancelled(imageUri, view);
					progressBar.setVisibility(View.GONE);
					
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					progressBar.setVisibility(View.GONE);
					
				}
			});
		}
	}
	//============================================================================================

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		// The transition override runs for every result and pairs with the slide-in used when the
		// country-code list is opened.
		getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results do nothing, so imgBase64 keeps its previous value.
		if (resultCode == Activity.RESULT_OK) {
			// cropImage handles a missing crop activity itself. This catch only covers other
			// exceptions, which fall back to showing the uncropped file.
			if (requestCode == INTENT_CAMERA) {
				try {
					cropImage();
				} catch (Exception e) {
					e.printStackTrace();
					displayImage();
				}
			} else if (requestCode == INTENT_GALLERY) {
				try { 
					// The gallery image is copied into mFileImage because the crop activity only
					// takes a file path. If the copy or crop fails, whatever mFileImage already
					// holds is shown.
					InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(mFileImage);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					cropImage();
				} catch (Exception e) {
					e.printStackTrace();
					displayImage();
				}
			} else if (requestCode == INTENT_CROP_IMAGE) {
				try{
					// The cropped image is shown only when the crop activity returns its
					// image-path extra; the file read is still mFileImage.
					String path = data.getStringExtra("image-path");
					if (path != null) 
					{          	  
						displayImage();
					}
				}catch(Exception e){
					e.printStackTrace();
					displayImage();
				}
			} else if (requestCode == INTENT_COUNTRY_CODE) {
				// Country codes apply only in Phone mode. "+1" adds the formatting watcher and
				// allows 14 characters for digits plus separators, while any other code removes it
				// and allows 10 raw characters.
				if (displayID.equals("Phone")) {
					txtAddCountryCode.setText("+"+data.getStringExtra("code"));
					if (txtAddCountryCode.getText().toString().trim().equals("+1")) {
						edtAddPhoneNumber.addTextChangedListener(mWatcher);
						edtAddPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
					} else {
						edtAddPhoneNumber.removeTextChangedListener(mWatcher);
						edtAddPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
					}
				}
			}
		}
	}
	//============================================================================================

	@Override
	public void onResume() {
		super.onResume();
		// Registers again on every resume, paired with removal in onStop, so responses that arrive
		// while stopped are not delivered here.
		networManager = NetworManager.getInstance();
		networManager.addListener(this);
	}
	//============================================================================================

	@Override
	public void onStop() {
		super.onStop();
		networManager.removeListeners(this);
	}
	//============================================================================================

	@Override
	public void onSuccess(int id, String response) {
		try {
			if(isAdded()){
				Utils.isEmpty(response);
			}
		} catch (Exception e) {

			e.printStackTrace();
			Log.e(TAG, e.toString());
			Toast.displayError(getActivity(), e.toString());
		}
	}
	//============================================================================================

	@Override
	public void onError(int id, String message) {
		// The isAdded check keeps getActivity() non-null when showing the toast after the fragment
		// has been detached.
		if(isAdded()){
			Toast.displayError(getActivity(), message);
		}
	}
	//============================================================================================

	public void loadForEdit(int i){
		// Public entry that fills the add form from the contact at index i of mCustInfoData's
		// list; "Y" checks a toggle and anything else unchecks it.
		if (displayID.equals("Phone")) {
			List<PhoneContacts> mPhoneContacts =  mCustInfoData.getPhoneContacts();
			edtAddPhoneNumber.setText(mPhoneContacts.get(i).getPhoneNum().toString().trim());
			edtAddPhoneNickname.setText(mPhoneContacts.get(i).getNickName().toString().trim());
			txtAddCountryCode.setText(mPhoneContacts.get(i).getCountryCode().toString().trim());
			// btnMobilePhone is set before btnSendText on purpose: its listener forces send-text,
			// and the next lines then apply the stored send-text value.
			if (mPhoneContacts.get(i).getMobilePhone().equals("Y")) { 
				btnMobilePhone.setChecked(true);
			} else {
				btnMobilePhone.setChecked(false);
			}
			if (mPhoneContacts.get(i).getSendText().equals("Y")) {
				btnSendText.setChecked(true);
			} else {
				btnSendText.setChecked(false);
			}

		} else if (displayID.equals("Email")) {
			List<EmailContacts> mEmailContacts =  mCustInfoData.getEmailContacts();
			edtAddEmailAddress.setText(mEmailContacts.get(i).getEmailAddress().toString().trim());
			edtAddEmailNickname.setText(mEmailContacts.get(i).getNickName().toString().trim());
		}
	}

	//===========================================================================================

	private void removePhoneNumber(final PhoneContacts removeNumber) {
		try {
			// Sends the whole contact to be removed. The local copies are changed only after the
			// server returns Code "1".
			final String url = ConstantData.SERVICE_URL + "ws_RemovePhoneNumber";
			AsyncWebServiceLoader mAsyncWebServiceLoader = new AsyncWebServiceLoader(url, RequestMethod.POST,WebServiceRequestBuilder.getRemovePhoneNumberRequest(getActivity(), removeNumber));
			mAsyncWebServiceLoader.setCallback(new Callbacks() {
				@Override
				public void onResponse(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						final String	statusCode = jsonObject.getJSONObject("ReturnStatus").has("Code") ? jsonObject.getJSONObject("ReturnStatus").getString("Code") : "";
						final String	statusMessage = jsonObject.getJSONObject("ReturnStatus").has("Message") ? jsonObject.getJSONObject("ReturnStatus").getString("Message"): "";
						if (statusCode.equalsIgnoreCase("1")) {
							for (int i = 0; i < mCustInfoData.getPhoneContacts().size(); i++) {
								PhoneContacts data = mCustInfoData.getPhoneContacts().get(i);
								// A contact matches only when both number and nickname are equal.
								// The same index i is removed from listPhone and mCustInfoData's
								// list, which relies on their shared sort order.
								if (data.getPhoneNum().equals(removeNumber.getPhoneNum()) && data.getNickName().equals(removeNumber.getNickName())) {
									listPhone.remove(i);
									mCustInfoData.getPhoneContacts().remove(i);
								}
								// The adapter refresh and the "custinfo" write sit inside the
								// loop, so they run once per remaining element.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										phoneListAdapter.notifyDataSetChanged();
									}
								});
								Gson gson = new Gson();
								String jsonString = gson.toJson(mCustInfoData);
								JSONObject jObjCustInfo;
								try {
									jObjCustInfo = new JSONObject(jsonString);
									SharedPreferences.Editor editor = prefManager.getPrefs().edit();
									editor.putString("custinfo", jObjCustInfo.toString()); // Storing custinfo 
									editor.commit(); 
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							Toast.displayMessage(getActivity(), statusMessage);
						} else {
							Toast.displayError(getActivity(), statusMessage);
						}            
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onError(String error) {
					Toast.displayError(getActivity(),error);

				}
			});
			mAsyncWebServiceLoader.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//============================================================================================

	private void removeEmail(final EmailContacts removeEmail) {
		try {
			// The email remove call mirrors the phone one: the contact is sent whole and local
			// lists change only on Code "1".
			final String url = ConstantData.SERVICE_URL + "ws_RemoveEmail";
			AsyncWebServiceLoader mAsyncWebServiceLoader = new AsyncWebServiceLoader(url, RequestMethod.POST,WebServiceRequestBuilder.getRemoveEmailRequest(getActivity(), removeEmail));
			mAsyncWebServiceLoader.setCallback(new Callbacks() {
				@Override
				public void onResponse(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						final String	statusCode = jsonObject.getJSONObject("ReturnStatus").has("Code") ? jsonObject.getJSONObject("ReturnStatus").getString("Code") : "";
						final String	statusMessage = jsonObject.getJSONObject("ReturnStatus").has("Message") ? jsonObject.getJSONObject("ReturnStatus").getString("Message"): "";
						if (statusCode.equalsIgnoreCase("1")) {
							for (int i = 0; i < mCustInfoData.getEmailContacts().size(); i++) {
								EmailContacts data = mCustInfoData.getEmailContacts().get(i);
								// An email contact matches only when both nickname and address are
								// equal, and it is removed at the same index from both lists.
								if (data.getNickName().equals(removeEmail.getNickName()) && data.getEmailAddress().equals(removeEmail.getEmailAddress())) {
									listEmail.remove(i);
									mCustInfoData.getEmailContacts().remove(i);
								}
							}
							Toast.displayError(getActivity(), statusMessage);
						} else {
							Toast.displayError(getActivity(), statusMessage);
						}
						// The adapter refresh and the "custinfo" write come after the status
						// check, so they run whatever Code the server returned.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								emailListAdapter.notifyDataSetChanged();
							}
						});

						Gson gson = new Gson();
						String jsonString = gson.toJson(mCustInfoData);
						JSONObject jObjCustInfo;
						try {
							jObjCustInfo = new JSONObject(jsonString);
							SharedPreferences.Editor editor = prefManager.getPrefs().edit();
							editor.putString("custinfo", jObjCustInfo.toString()); // Storing custinfo 
							editor.commit(); 
						} catch (JSONException e) {e.printStackTrace();}
						Toast.displayMessage(getActivity(), statusMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onError(String error) {
					Toast.displayError(getActivity(),error);
				}
			});
			mAsyncWebServiceLoader.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//============================================================================================

	private void addPhoneNumber() {
		try {
			final String url = ConstantData.SERVICE_URL + "ws_SetPhoneNumber";
			// The form values are packed into a new contact, with the toggles sent as "Y" or "N".
			// The form is read again in the callback when an existing entry is updated.
			final PhoneContacts mSendPhoneContacts = new PhoneContacts();
			mSendPhoneContacts.setNickName(edtAddPhoneNickname.getText().toString().trim());
			mSendPhoneContacts.setPhoneNum(edtAddPhoneNumber.getText().toString().trim());
			mSendPhoneContacts.setCountryCode(txtAddCountryCode.getText().toString().trim());
			if (btnMobilePhone.isChecked()) {
				mSendPhoneContacts.setMobilePhone("Y");
			} else {
				mSendPhoneContacts.setMobilePhone("N");
			}
			if (btnSendText.isChecked()) {
				mSendPhoneContacts.setSendText("Y");
			} else {
				mSendPhoneContacts.setSendText("N");
			}

			AsyncWebServiceLoader mAsyncWebServiceLoader = new AsyncWebServiceLoader(url, RequestMethod.POST,WebServiceRequestBuilder.getAddPhoneNumberRequest(getActivity(), mSendPhoneContacts));
			mAsyncWebServiceLoader.setCallback(new Callbacks() {
				@Override
				public void onResponse(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						final String	statusCode = jsonObject.getJSONObject("ReturnStatus").has("Code") ? jsonObject.getJSONObject("ReturnStatus").getString("Code") : "";
						final String	statusMessage = jsonObject.getJSONObject("ReturnStatus").has("Message") ? jsonObject.getJSONObject("ReturnStatus").getString("Message"): "";
						if (statusCode.equalsIgnoreCase("1")) {
							boolean addNew = true;
							Gson gson = new Gson();
							for (int i = 0; i < mCustInfoData.getPhoneContacts().size(); i++) {
								PhoneContacts data = mCustInfoData.getPhoneContacts().get(i);
								// An existing entry counts as the same when either the number or
								// the nickname matches. For example, submitting "Home" with a new
								// number updates the stored "Home" entry instead of adding a
								// second one.
								if (listPhone.get(i).getPhoneNum().toString().equals(mSendPhoneContacts.getPhoneNum().toString()) || listPhone.get(i).getNickName().toString().equals(mSendPhoneContacts.getNickName().toString())) {
									data.setNickName(edtAddPhoneNickname.getText().toString().trim());
									data.setPhoneNum(edtAddPhoneNumber.getText().toString().trim());
									data.setCountryCode(txtAddCountryCode.getText().toString().trim());
									listPhone.get(i).setNickName(edtAddPhoneNickname.getText().toString().trim());
									listPhone.get(i).setPhoneNum(edtAddPhoneNumber.getText().toString().trim());
									listPhone.get(i).setCountryCode(txtAddCountryCode.getText().toString().trim());
									if (btnMobilePhone.isChecked()) {
										listPhone.get(i).setMobilePhone("Y");
										data.setMobilePhone("Y");
									} else {
										listPhone.get(i).setMobilePhone("N");
										data.setMobilePhone("N");
									}
									if (btnSendText.isChecked()) {
										listPhone.get(i).setSendText("Y");
										data.setSendText("Y");
									} else {
										listPhone.get(i).setSendText("N");
										data.setSendText("N");
									}
									addNew = false;
									break;
								}
							}
							// A new contact goes into mCustInfoData as is, while listPhone gets a
							// Gson copy, so the two lists never share an instance.
							if (addNew) { 
								mCustInfoData.getPhoneContacts().add(mSendPhoneContacts);
								String strSendPhoneContacts = gson.toJson(mSendPhoneContacts);
								listPhone.add(new Gson().fromJson(strSendPhoneContacts,PhoneContacts.class));
							}
							// Both lists are sorted by nickname, ignoring case, so their indices
							// stay aligned for the delete dialog and removePhoneNumber. For
							// example, "work" sorts after "Home".
							if (mCustInfoData.getPhoneContacts().size() > 0) {
								Collections.sort(mCustInfoData.getPhoneContacts(), new Comparator<PhoneContacts>() {
									@Override
									public int compare(PhoneContacts object1, PhoneContacts object2) {
										return  object1.getNickName().compareToIgnoreCase(object2.getNickName());
									}
								});		
							}
							if (listPhone.size() > 0) {
								Collections.sort(listPhone, new Comparator<PhoneContacts>() {
									@Override
									public int compare(PhoneContacts object1, PhoneContacts object2) {
										return  object1.getNickName().compareToIgnoreCase(object2.getNickName());
									}
								});		
							}

							String jsonString = gson.toJson(mCustInfoData);
							JSONObject jObjCustInfo;
							try {
								jObjCustInfo = new JSONObject(jsonString);
								SharedPreferences.Editor editor = prefManager.getPrefs().edit();
								editor.putString("custinfo", jObjCustInfo.toString()); // Storing custinfo 
								editor.commit(); 
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// The adapter is refreshed on the UI thread after both lists are
							// updated and saved.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									phoneListAdapter.notifyDataSetChanged();
								}
							});
							// A successful add resets the form the same way as Cancel and returns
							// to the list view.
							edtAddPhoneNumber.setText("");
							edtAddPhoneNickname.setText("");
							txtAddCountryCode.setText("+1");
							btnMobilePhone.setChecked(true);
							btnSendText.setChecked(true);
							lnrAddPhoneNumber.setVisibility(View.GONE);
							phoneListView.setVisibility(View.VISIBLE);
							btnSave.setVisibility(View.VISIBLE);
							Toast.displayMessage(getActivity(), statusMessage);
						} else {
							Toast.displayError(getActivity(), statusMessage);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onError(String error) {
					Toast.displayError(getActivity(),error);
				}
			});
			mAsyncWebServiceLoader.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//============================================================================================

	private void addEmail() {
		try {
			final String url = ConstantData.SERVICE_URL + "ws_SetEmail";
			// Only the nickname and address are sent for an email contact; there are no flags.
			final EmailContacts mSendEmailContacts = new EmailContacts();
			mSendEmailContacts.setNickName(edtAddEmailNickname.getText().toString().trim());
			mSendEmailContacts.setEmailAddress(edtAddEmailAddress.getText().toString().trim());


			AsyncWebServiceLoader mAsyncWebServiceLoader = new AsyncWebServiceLoader(url, RequestMethod.POST,WebServiceRequestBuilder.getAddEmailRequest(getActivity(), mSendEmailContacts));
			mAsyncWebServiceLoader.setCallback(new Callbacks() {
				@Override
				public void onResponse(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						final String	statusCode = jsonObject.getJSONObject("ReturnStatus").has("Code") ? jsonObject.getJSONObject("ReturnStatus").getString("Code") : "";
						final String	statusMessage = jsonObject.getJSONObject("ReturnStatus").has("Message") ? jsonObject.getJSONObject("ReturnStatus").getString("Message"): "";
						if (statusCode.equalsIgnoreCase("1")) {
							boolean addNew = true;
							Gson gson = new Gson();
							for (int i = 0; i < mCustInfoData.getEmailContacts().size(); i++) {
								EmailContacts data = mCustInfoData.getEmailContacts().get(i);
								// As with phones, a match on either address or nickname updates
								// that entry in both lists instead of adding a new one.
								if (listEmail.get(i).getEmailAddress().toString().equals(mSendEmailContacts.getEmailAddress().toString()) || listEmail.get(i).getNickName().toString().equals(mSendEmailContacts.getNickName().toString())) {
									data.setNickName(edtAddEmailNickname.getText().toString().trim());
									data.setEmailAddress(edtAddEmailAddress.getText().toString().trim());
									listEmail.get(i).setNickName(edtAddEmailNickname.getText().toString().trim());
									listEmail.get(i).setEmailAddress(edtAddEmailAddress.getText().toString().trim());
									addNew = false;
									break;
								}
							}
							// A new address is added as the sent object to mCustInfoData and as a
							// Gson copy to listEmail.
							if (addNew) {
								mCustInfoData.getEmailContacts().add(mSendEmailContacts);
								String strSendEmailContacts = gson.toJson(mSendEmailContacts);
								listEmail.add(new Gson().fromJson(strSendEmailContacts,EmailContacts.class));
							}
							// Both email lists are sorted by nickname, ignoring case, keeping the
							// same index alignment that removeEmail and the delete dialog rely on.
							if (mCustInfoData.getEmailContacts().size() > 0) {
								Collections.sort(mCustInfoData.getEmailContacts(), new Comparator<EmailContacts>() {
									@Override
									public int compare(EmailContacts object1, EmailContacts object2) {
										return  object1.getNickName().compareToIgnoreCase(object2.getNickName());
									}
								});		
							}
							if (listEmail.size() > 0) {
								Collections.sort(listEmail, new Comparator<EmailContacts>() {
									@Override
									public int compare(EmailContacts object1, EmailContacts object2) {
										return  object1.getNickName().compareToIgnoreCase(object2.getNickName());
									}
								});		
							}

							String jsonString = gson.toJson(mCustInfoData);
							JSONObject jObjCustInfo;
							try {
								jObjCustInfo = new JSONObject(jsonString);
								SharedPreferences.Editor editor = prefManager.getPrefs().edit();
								editor.putString("custinfo", jObjCustInfo.toString()); // Storing custinfo 
								editor.commit(); 
							} catch (JSONException e) {
								e.printStackTrace();
							}

							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									emailListAdapter.notifyDataSetChanged();
								}
							});
							// On success the form is cleared and the list view and main button
							// come back.
							edtAddEmailAddress.setText("");
							edtAddEmailNickname.setText("");
							lnrAddEmail.setVisibility(View.GONE);
							emailListView.setVisibility(View.VISIBLE);
							btnSave.setVisibility(View.VISIBLE);
							Toast.displayMessage(getActivity(), statusMessage);
						} else {
							Toast.displayError(getActivity(), statusMessage);
						}            
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
				@Override
				public void onError(String error) {
					Toast.displayError(getActivity(),error);
				}
			});
			mAsyncWebServiceLoader.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//============================================================================================

	/**
	 * Perform WS Call Next Varification
	 */
	private void performNextVarificationWSCall() {
		// Shows the modal progress dialog, which onResponse or onError dismisses.
		myProgressDialog.show();
		String valueRide = null,valueCost = null,valueFirstThing = null,valuePassword= null;
		final String url = ConstantData.SERVICE_URL + "ws_ValidateAcctReq";
		// Each slot's value comes from its text field when that field is visible, or else from the
		// spinner selection. That may be the prompt entry at index 0 if nothing was chosen.
		if (edt2.getVisibility() == View.VISIBLE) {
			valueRide = edt2.getText().toString();
		}else{
			valueRide = listRideReason.get(spnRideReason.getSelectedItemPosition());
		}
		if (edt3.getVisibility() == View.VISIBLE) {
			valueCost = edt3.getText().toString();
		}else{
			valueCost = listCostCenter.get(spnCost.getSelectedItemPosition());
		}
		if (edt4.getVisibility() == View.VISIBLE) {
			valueFirstThing = edt4.getText().toString();
		}else{
			valueFirstThing = listFirstThing.get(spnFirstThing.getSelectedItemPosition());
		}
		if (edt5.getVisibility() == View.VISIBLE) {
			valuePassword = edt5.getText().toString();
		}else{
			valuePassword = listPassword.get(spnPassword.getSelectedItemPosition());
		}

		// Builds one {ReqNum, Save, ValueEntered} object per requirement, up to four, in list
		// order. With two requirements, for example, only the first two slot values are sent.
		JSONArray jsonAcctReqValues = new JSONArray();
		JSONObject  jobj = null;
		try {
			if(mCustInfoData.getAcctReqs().size() >= 1 ){
				jobj = new JSONObject();
				jobj.put("ReqNum", mCustInfoData.getAcctReqs().get(0).getReqNum());
				jobj.put("Save", mCustInfoData.getAcctReqs().get(0).getSave());
				jobj.put("ValueEntered", valueRide);
				jsonAcctReqValues.put(jobj);
			}
			if(mCustInfoData.getAcctReqs().size() >= 2 ){
				jobj = new JSONObject();
				jobj.put("ReqNum",mCustInfoData.getAcctReqs().get(1).getReqNum());
				jobj.put("Save", mCustInfoData.getAcctReqs().get(1).getSave());
				jobj.put("ValueEntered", valueCost);
				jsonAcctReqValues.put(jobj);
			}
			if(mCustInfoData.getAcctReqs().size() >= 3 ){
				jobj = new JSONObject();
				jobj.put("ReqNum",mCustInfoData.getAcctReqs().get(2).getReqNum());
				jobj.put("Save", mCustInfoData.getAcctReqs().get(2).getSave());
				jobj.put("ValueEntered", valueFirstThing);
				jsonAcctReqValues.put(jobj);
			}
			if(mCustInfoData.getAcctReqs().size() >= 4 ){
				jobj = new JSONObject();
				jobj.put("ReqNum", mCustInfoData.getAcctReqs().get(3).getReqNum());
				jobj.put("Save", mCustInfoData.getAcctReqs().get(3).getSave());
				jobj.put("ValueEntered", valuePassword);
				jsonAcctReqValues.put(jobj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The values are captured in a final array so the callback can store them as new defaults
		// after the server accepts them.
		final String[] entered = { valueRide, valueCost, valueFirstThing, valuePassword };
		AsyncWebServiceLoader mAsyncWebServiceLoader = new AsyncWebServiceLoader(url, RequestMethod.POST,WebServiceRequestBuilder.getValidateAcctReqRequest(getActivity(),jsonAcctReqValues));
		mAsyncWebServiceLoader.setCallback(new Callbacks() {
			@Override
			public void onResponse(String result) {
				try {
					myProgressDialog.dismiss();
					JSONObject jsonObject = new JSONObject(result);
					// Unlike the other calls, Code and Message are required here. If either is
					// missing, a JSONException is thrown and the catch shows an error toast.
					final String	statusCode = jsonObject.getJSONObject("ReturnStatus").getString("Code");
					final String	statusMessage = jsonObject.getJSONObject("ReturnStatus").getString("Message");
					if (statusCode.equalsIgnoreCase("1")) {
						for (int i = 0; i < mCustInfoData.getAcctReqs().size(); i++) {
							AcctReqsData data = mCustInfoData.getAcctReqs().get(i);
							// Only requirements the user toggled to "S" have the value that was
							// sent (typed, or picked from the spinner) stored as the new default.
							if ("S".equals(data.getSave())) {
								// reqNum picks which entered value becomes the default: ReqNum 1
								// takes slot one's value, and so on. Any other number leaves the
								// default unchanged.
								int reqNum = Integer.parseInt(data.getReqNum()); 
								if (reqNum == 1) {
									data.setDefValue(entered[0].trim());
								} else if(reqNum == 2){
									data.setDefValue(entered[1].trim());
								} else if(reqNum == 3){
									data.setDefValue(entered[2].trim());
								} else if(reqNum == 4){
									data.setDefValue(entered[3].trim());
								}
							}
						}
						// The updated defaults are written back to "custinfo", so the next load of
						// this screen preselects them.
						Gson gson = new Gson();
						String jsonString = gson.toJson(mCustInfoData);
						JSONObject jObjCustInfo;
						try {
							jObjCustInfo = new JSONObject(jsonString);
							SharedPreferences.Editor editor = prefManager.getPrefs().edit();
							editor.putString("custinfo", jObjCustInfo.toString()); // Storing custinfo 
							editor.commit(); 
						} catch (JSONException e) {e.printStackTrace();}
						Toast.displayMessage(getActivity(), statusMessage);
					} else {
						// A rejected validation shows the server message in a popup rather than a
						// toast.
						DialogHelper.popupMessage(getActivity(), "", statusMessage, getString(R.string.ok), null, null, null, true);
					}
				} catch (Exception e) {e.printStackTrace();Toast.displayError(getActivity(), e.toString());}
			}
			@Override
			public void onError(String error) {
				// The dialog is dismissed on transport errors as well, so it never stays on screen
				// after the call ends.
				myProgressDialog.dismiss();
				Toast.displayError(getActivity(),error);
			}
		});
		mAsyncWebServiceLoader.execute();
	}
	//============================================================================================

}
