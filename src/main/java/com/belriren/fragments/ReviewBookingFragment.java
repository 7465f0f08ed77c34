/*
 * Shows the booking held in MainActivity.bookingData for review and lets the user choose primary
 * and alternate phone numbers and primary and CC email addresses from the contacts stored as JSON
 * under "custinfo" in prefManager's preferences. onCreateView binds the views and parses that JSON
 * into mCustInfoData. onActivityCreated then fills the summary and calls loadPhoneSpinners and
 * loadEmailSpinners, which read mCustInfoData, so the parse must come first. Spinner listeners
 * copy each choice into text views that the Next handler in onClick writes back into bookingData
 * before it replaces this fragment with ConfirmBookingFragment. The add-contact forms post to web
 * services, and on success the contact is saved back to "custinfo" and the spinners are rebuilt.
 */
package com.belriren.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belriren.CountryCodeListActivity;
import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.data.ConstantData;
import com.belriren.data.CustInfoData;
import com.belriren.data.EmailContacts;
import com.belriren.data.PhoneContacts;
import com.belriren.listeners.Callbacks;
import com.belriren.network.AsyncWebServiceLoader;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;
import com.belriren.views.SegmentedRadioGroup;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewBookingFragment extends Fragment implements View.OnClickListener {

    private EditText edtFirstName = null, edtLastName = null;
    private TextView txtCountryCode = null;
    /**
     * Request code passed to startActivityForResult when opening CountryCodeListActivity;
     * onActivityResult acts only on this code.
     */
    private final static int INTENT_COUNTRY_CODE = 1;
    private TextView txtPickUpAddress = null, txtDropOffAddress = null;
    private TextView txtDateTime = null, txtCarType = null;
    private TextView txtDriverInfo = null;

    /**
     * The primary spinners list [booking's own value, saved contacts..., "Add New"]. The alternate
     * spinners put one placeholder row before that, so every alternate position is one higher than
     * the matching primary position.
     */
    private Spinner
            spnPhoneNo = null,
            spnAltPhoneNo = null,
            spnEmail = null,
            spnAltEmail = null;

    /**
     * Contacts sorted by nickname. A primary-spinner row maps to index pos - 1 and an alternate
     * row to pos - 2; the first and last rows have no entry here.
     */
    private ArrayList<PhoneContacts> mPhoneContacts = null;
    private ArrayList<EmailContacts> mEmailContacts = null;

    /**
     * Display strings handed to the adapters. ArrayAdapter takes its row count from these lists,
     * while the custom adapters draw each row from the position and the contact lists.
     */
    private List<String> listPhoneContacts = null;
    private List<String> listEmailContacts = null;

    /**
     * Same entries as the primary lists, plus the leading placeholder row ("Alternate Phone
     * Number" or "CC Email Address").
     */
    private List<String> listAltPhoneContacts = null;
    private List<String> listAltEmailContacts = null;


    /**
     * Source of the "custinfo" preferences entry. It is read in onCreateView and rewritten after a
     * contact is added.
     */
    private CryptoManager prefManager = null;
    private TextView txtPrimaryCountryCode = null;
    private TextView txtAltCountryCode = null;
    /**
     * These text views hold the current selections. The closed spinners draw a blank row, so these
     * are what the user sees, and the Next handler reads the phone values from them.
     */
    private TextView txtPrimaryPhone = null;
    private TextView txtAltPhone = null;
    private TextView txtPrimaryEmail = null;
    private TextView txtAltEmail = null;
    private EditText
            edtAddEmailAddress = null,
            edtAddEmailNickname = null,
            edtAddPhoneNumber = null,
            edtAddPhoneNickname = null,
            edtAdditionalNotes = null;

    /**
     * lnrMain and the two add forms take turns on screen. Showing a form hides lnrMain and
     * btnNext, and cancelling or succeeding reverses that.
     */
    private LinearLayout lnrMain = null, lnrAddPhoneNumber = null, lnrAddEmail = null, lnrPrimaryContactMethod = null;
    private LinearLayout lnrAltContactMethod = null;
    private Button btnNext = null, btnPrimaryContactMethod = null, btnAltContactMethod = null;
    private RadioButton btnPrimaryNone = null, btnPrimarySendText = null, btnAltNone = null;
    /**
     * Choices for a new phone contact; addPhoneNumber turns their checked states into "Y" or "N".
     */
    private ToggleButton btnMobilePhone = null, btnSendText = null;

    /**
     * Picking a segment sets the text of the matching contact-method button, and that text is what
     * the Next handler stores.
     */
    private SegmentedRadioGroup segPrimaryContactMethod = null, segAltContactMethod = null;

    /**
     * Customer profile parsed from "custinfo". The add-contact callbacks append to its lists and
     * serialize the whole object back to preferences.
     */
    private CustInfoData mCustInfoData = null;
    /**
     * PrimeAlt is 1 after a primary spinner reports a selection and 2 after an alternate one,
     * starting at 0. The add-form buttons use it to decide which spinner to move back to row 0.
     */
    private int PrimeAlt = 0, spnPhonePos = 0, spnAltPhonePos = 0, spnEmailPos = 0, spnAltEmailPos = 0;

    private PhoneNumberFormattingTextWatcher mWatcher = new PhoneNumberFormattingTextWatcher();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_booking, container, false);
        // prefManager has to be set here, because the "custinfo" read a few lines below goes
        // through it.
        prefManager = CryptoManager.getInstance(getActivity());
        edtFirstName = (EditText) view.findViewById(R.id.edtFirstName);
        edtLastName = (EditText) view.findViewById(R.id.edtLastName);
        txtCountryCode = (TextView) view.findViewById(R.id.txtCountryCode);
        txtPickUpAddress = (TextView) view.findViewById(R.id.txtPickUp);
        txtDropOffAddress = (TextView) view.findViewById(R.id.txtDropOff);
        txtDateTime = (TextView) view.findViewById(R.id.txtDateTime);
        txtCarType = (TextView) view.findViewById(R.id.txtCarType);
        txtDriverInfo = (TextView) view.findViewById(R.id.txtDriverInfo);
        spnPhoneNo = (Spinner) view.findViewById(R.id.spnPhoneNo);
        spnAltPhoneNo = (Spinner) view.findViewById(R.id.spnAltPhoneNo);
        spnEmail = (Spinner) view.findViewById(R.id.spnEmail);
        spnAltEmail = (Spinner) view.findViewById(R.id.spnAltEmail);
        txtAltCountryCode = (TextView) view.findViewById(R.id.txtAltCountryCode);
        txtPrimaryCountryCode = (TextView) view.findViewById(R.id.txtPrimaryCountryCode);
        edtAddEmailAddress = (EditText) view.findViewById(R.id.edtAddEmailAddress);
        edtAddEmailNickname = (EditText) view.findViewById(R.id.edtAddEmailNickname);

        edtAddPhoneNumber = (EditText) view.findViewById(R.id.edtAddPhoneNumber);
        edtAddPhoneNickname = (EditText) view.findViewById(R.id.edtAddPhoneNickname);

        lnrAddPhoneNumber = (LinearLayout) view.findViewById(R.id.lnrAddPhoneNumber);
        // Both add forms and both contact-method pickers start hidden, so only lnrMain shows until
        // a spinner's last row or a contact-method button is used.
        lnrAddPhoneNumber.setVisibility(View.GONE);
        lnrAddEmail = (LinearLayout) view.findViewById(R.id.lnrAddEmail);
        lnrAddEmail.setVisibility(View.GONE);
        lnrMain = (LinearLayout) view.findViewById(R.id.lnrMain);
        lnrMain.setVisibility(View.VISIBLE);

        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnMobilePhone = (ToggleButton) view.findViewById(R.id.btnMobilePhone);
        btnSendText = (ToggleButton) view.findViewById(R.id.btnSendText);

        lnrPrimaryContactMethod = (LinearLayout) view.findViewById(R.id.lnrPrimaryContactMethod);
        lnrPrimaryContactMethod.setVisibility(View.GONE);
        lnrAltContactMethod = (LinearLayout) view.findViewById(R.id.lnrAltContactMethod);
        lnrAltContactMethod.setVisibility(View.GONE);

        segPrimaryContactMethod = (SegmentedRadioGroup) view.findViewById(R.id.segPrimaryContactMethod);
        segAltContactMethod = (SegmentedRadioGroup) view.findViewById(R.id.segAltContactMethod);
        btnPrimaryContactMethod = (Button) view.findViewById(R.id.btnPrimaryContactMethod);
        btnAltContactMethod = (Button) view.findViewById(R.id.btnAltContactMethod);
        txtPrimaryPhone = (TextView) view.findViewById(R.id.txtPrimaryPhone);
        txtAltPhone = (TextView) view.findViewById(R.id.txtAltPhone);
        txtPrimaryEmail = (TextView) view.findViewById(R.id.txtPrimaryEmail);
        txtAltEmail = (TextView) view.findViewById(R.id.txtAltEmail);

        btnPrimaryNone = (RadioButton) view.findViewById(R.id.btnPrimaryNone);
        btnPrimarySendText = (RadioButton) view.findViewById(R.id.btnPrimarySendText);
        btnAltNone = (RadioButton) view.findViewById(R.id.btnAltNone);

        edtAdditionalNotes = (EditText) view.findViewById(R.id.edtAdditionalNotes);

        Gson gson = new Gson();
        // Parses the stored JSON with "" as the default when the key is missing. loadPhoneSpinners
        // and loadEmailSpinners dereference the result later, in onActivityCreated.
        mCustInfoData = gson.fromJson(prefManager.getPrefs().getString("custinfo", ""), CustInfoData.class);

        // Every clickable area routes to onClick, which branches on the view id.
        txtCountryCode.setOnClickListener(this);
        view.findViewById(R.id.relPickUp).setOnClickListener(this);
        view.findViewById(R.id.relDropOff).setOnClickListener(this);
        view.findViewById(R.id.lnrDateTime).setOnClickListener(this);
        view.findViewById(R.id.lnrCarType).setOnClickListener(this);
        view.findViewById(R.id.lnrDriverInfo).setOnClickListener(this);
        view.findViewById(R.id.btnNext).setOnClickListener(this);


        view.findViewById(R.id.btnAddPhoneCancel).setOnClickListener(this);
        view.findViewById(R.id.btnAddPhoneSubmit).setOnClickListener(this);

        view.findViewById(R.id.btnAddEmailCancel).setOnClickListener(this);
        view.findViewById(R.id.btnAddEmailSubmit).setOnClickListener(this);

        view.findViewById(R.id.btnPrimaryContactMethod).setOnClickListener(this);
        view.findViewById(R.id.btnAltContactMethod).setOnClickListener(this);

        // The drop-off row is hidden when bookingData has no drop-off address, so it cannot be
        // tapped.
        if (Utils.isEmpty(MainActivity.bookingData.getDropOffLocation().getFullAddress()))
            view.findViewById(R.id.relDropOff).setVisibility(View.GONE);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One try covers all setup. An exception, for example from parsing the reservation time,
        // is printed, and every step after it is skipped, including the listener wiring below.
        try {
            ((MainActivity) getActivity()).setTitle(R.string.booking);
            ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_no_arrow);

            // Guards against filling views once the fragment is no longer attached to its
            // activity.
            if (isAdded()) {
                edtFirstName.setText(MainActivity.bookingData.getFirstName());
                edtLastName.setText(MainActivity.bookingData.getLastName());
                txtPrimaryCountryCode.setText(MainActivity.bookingData.getPhoneCountryCode());
                txtPickUpAddress.setText(MainActivity.bookingData.getPickupLocation().getFullAddress());
                txtDropOffAddress.setText(MainActivity.bookingData.getDropOffLocation().getFullAddress());


                // Spinners are loaded before the date is parsed, so a bad reservation time still
                // leaves them filled.
                loadPhoneSpinners();
                loadEmailSpinners();

                // The reservation time is stored as "MM/dd/yyyy hh:mm a" in the US locale. It is
                // parsed with that pattern and shown with a three-letter month name and no space
                // after the comma, in the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
                Date d = sdf.parse(MainActivity.bookingData.getResTime());
                sdf = new SimpleDateFormat("MMM dd,yyyy hh:mm a", Locale.getDefault());
                txtDateTime.setText(sdf.format(d));
                txtCarType.setText(MainActivity.bookingData.getCarName());
                // Builds the driver-info text as one line per special request, then the additional
                // note. For requests ["A","B"] and note "C" the loop gives "\nA\nB\nC".
                String speReq = "";
                List<String> list = MainActivity.bookingData.getSpecialRequest();
                for (int i = 0; i < list.size(); i++) {
                    speReq += "\n" + list.get(i);
                }
                if (!Utils.isEmpty(MainActivity.bookingData.getAdditionalNote()))
                    speReq += "\n" + MainActivity.bookingData.getAdditionalNote();

                // Removes only the leading newline from the loop, so the example becomes
                // "A\nB\nC". With no requests and no note the text stays "".
                if (speReq.startsWith("\n"))
                    speReq = speReq.replaceFirst("\n", "");
                txtDriverInfo.setText(speReq);

                // Checking mobile phone turns send-text on and enables it, and unchecking clears
                // and disables it, so unchecking mobile also clears send-text before
                // addPhoneNumber reads both toggles.
                btnMobilePhone.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            btnSendText.setChecked(true);
                            btnSendText.setEnabled(true);
                        } else {
                            btnSendText.setChecked(false);
                            btnSendText.setEnabled(false);
                        }
                    }
                });

                // Copies the chosen segment's label onto the primary contact-method button and
                // closes the picker. The Next handler later turns "Send Text" into "Send Text
                // Message".
                segPrimaryContactMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.btnPrimaryNone) {
                            btnPrimaryContactMethod.setText("None");
                        } else if (checkedId == R.id.btnPrimaryCallBack) {
                            btnPrimaryContactMethod.setText("Call Back");
                        } else if (checkedId == R.id.btnPrimarySendText) {
                            btnPrimaryContactMethod.setText("Send Text");
                        }
                        lnrPrimaryContactMethod.setVisibility(View.GONE);
                    }
                });

                // The alternate picker maps only None and Send Text. Any other checked id leaves
                // the label unchanged and just closes the picker.
                segAltContactMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.btnAltNone) {
                            btnAltContactMethod.setText("None");
                        } else if (checkedId == R.id.btnAltSendText) {
                            btnAltContactMethod.setText("Send Text");
                        }
                        lnrAltContactMethod.setVisibility(View.GONE);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the phone contact list, both display lists, both adapters and both listeners from
     * mCustInfoData. It runs at start and again after a phone is added, so every call starts from
     * empty lists.
     */
    public void loadPhoneSpinners() {

        // Created before the try, so the size checks below still work when parsing fails and
        // leaves the list empty or partly filled.
        mPhoneContacts = new ArrayList<>();
        try {


            prefManager = CryptoManager.getInstance(getActivity());
            Gson gson = new Gson();
            // Serializes the contacts and reads each one back with Gson. Each entry in
            // mPhoneContacts is a new object, separate from the one in mCustInfoData, and any
            // parse exception is caught below.
            String strPhoneContacts = gson.toJson(mCustInfoData.getPhoneContacts());

            if (!Utils.isEmpty(strPhoneContacts)) {
                JSONArray jArray = new JSONArray(strPhoneContacts);
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        // A contact with no number gets no row, so it is left out of the list
                        // that the row positions are read back against.
                        PhoneContacts contact = new Gson().fromJson(jArray.getJSONObject(i).toString(), PhoneContacts.class);
                        if (!Utils.isEmpty(contact.getPhoneNum()))
                            mPhoneContacts.add(contact);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Both display lists are rebuilt so their positions match the freshly sorted
        // mPhoneContacts.
        listPhoneContacts = new ArrayList<>();
        listAltPhoneContacts = new ArrayList<>();
        if (mPhoneContacts.size() > 0) {
            // Sorts by nickname, ignoring case, so rows and the pos - 1 and pos - 2 lookups use
            // the same order.
            Collections.sort(mPhoneContacts, new Comparator<PhoneContacts>() {
                @Override
                public int compare(PhoneContacts object1, PhoneContacts object2) {
                    return object1.getNickName().compareToIgnoreCase(object2.getNickName());
                }
            });
        }

        // Runs size + 2 times: i = 0 for the booking's own number, 1..size for contacts, size + 1
        // for "Add New Phone". With 2 contacts the primary list has 4 rows and the alternate list
        // has 5.
        for (int i = 0; i <= mPhoneContacts.size() + 1; i++) {
            if (i == 0) {
                // Inserting at index 0 of the empty list puts the placeholder first, ahead of the
                // primary-number row added next.
                listAltPhoneContacts.add(0, "Alternate Phone Number");

                listPhoneContacts.add("Primary Phone #: " + MainActivity.bookingData.getPhoneNum().toString());
                listAltPhoneContacts.add("Primary Phone #: " + MainActivity.bookingData.getPhoneNum().toString());
            } else if (i == mPhoneContacts.size() + 1) {
                listPhoneContacts.add("Add New Phone");
                listAltPhoneContacts.add("Add New Phone");
            } else {
                // Contacts with an empty phone number were left out of mPhoneContacts, so every
                // row maps back to its entry with pos - 1 or pos - 2.
                if (!Utils.isEmpty(mPhoneContacts.get(i - 1).getPhoneNum())) {
                    StringBuffer sPhoneNum = new StringBuffer(mPhoneContacts.get(i - 1).getPhoneNum());
                    StringBuffer sNickName = new StringBuffer(mPhoneContacts.get(i - 1).getNickName());
                    listPhoneContacts.add(sNickName.toString() + ": " + sPhoneNum.toString());
                    listAltPhoneContacts.add(sNickName.toString() + ": " + sPhoneNum.toString());
                }
            }
        }

        // Both adapters get row_spinner_review_booking here, but their getView and getDropDownView
        // inflate their own layouts.
        spnPhoneNo.setAdapter(new PhoneSpinnerAdapter(getActivity(), R.layout.row_spinner_review_booking, listPhoneContacts));
        spnAltPhoneNo.setAdapter(new AltPhoneSpinnerAdapter(getActivity(), R.layout.row_spinner_review_booking, listAltPhoneContacts));

        // Spinner also reports its first selection after the adapter is set, so row 0 fills the
        // primary phone fields on first layout.
        spnPhoneNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int pos, long arg3) {
                // Marks the primary spinner as last used and resets the contact method to None.
                // The contact branch below may switch it to Send Text.
                PrimeAlt = 1;
                btnPrimaryContactMethod.setText("None");
                btnPrimaryNone.setChecked(true);
                // Row 0 is the phone number already in bookingData, with its country code.
                if (pos == 0) {
                    lnrAddPhoneNumber.setVisibility(View.GONE);
                    lnrMain.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    //Primary Phone
                    txtPrimaryCountryCode.setText(MainActivity.bookingData.getPhoneCountryCode());
                    txtPrimaryPhone.setText(MainActivity.bookingData.getPhoneNum());

                } else if (pos == mPhoneContacts.size() + 1) {
                    // Last row (position size + 1): shows the add-phone form in place of the main
                    // panel and hides Next until the form closes.
                    lnrAddPhoneNumber.setVisibility(View.VISIBLE);
                    lnrMain.setVisibility(View.GONE);
                    btnNext.setVisibility(View.GONE);
                } else {
                    // Contact row. With contacts [A, B], position 2 gives index 1, which is B.
                    int index = pos - 1;
                    lnrAddPhoneNumber.setVisibility(View.GONE);
                    lnrMain.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    txtPrimaryCountryCode.setText(mPhoneContacts.get(index).getCountryCode());
                    txtPrimaryPhone.setText(mPhoneContacts.get(index).getPhoneNum());

                    // A contact flagged SendText "Y" preselects Send Text. Otherwise the method is
                    // None, and the Send Text segment is hidden when MobilePhone is "N".
                    if (mPhoneContacts.get(index).getSendText().equals("Y")) {
                        btnPrimaryContactMethod.setText("Send Text");
                        btnPrimarySendText.setChecked(true);
                        btnPrimarySendText.setVisibility(View.VISIBLE);
                    } else {
                        if (mPhoneContacts.get(index).getMobilePhone().equals("N")) {
                            btnPrimaryContactMethod.setText("None");
                            btnPrimaryNone.setChecked(true);
                            btnPrimarySendText.setVisibility(View.GONE);
                        } else {
                            btnPrimaryContactMethod.setText("None");
                            btnPrimaryNone.setChecked(true);
                            btnPrimarySendText.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The alternate listener uses offsets one higher than the primary one, because of the
        // placeholder row at position 0.
        spnAltPhoneNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int pos, long arg3) {

                // The alternate contact-method button stays disabled unless the chosen contact
                // allows texting, which re-enables it below.
                PrimeAlt = 2;
                btnAltContactMethod.setEnabled(false);
                btnAltContactMethod.setText("None");
                btnAltNone.setChecked(true);

                // Placeholder row. txtAltPhone gets the placeholder text, and the Next handler
                // checks for that text to skip saving an alternate phone.
                if (pos == 0) {


                    //alt phone
                    txtAltCountryCode.setText("");
                    lnrAddPhoneNumber.setVisibility(View.GONE);
                    lnrMain.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    txtAltPhone.setText("Alternate Phone Number");

                } else if (pos == 1) {

                    //alt phone
                    txtAltCountryCode.setText(MainActivity.bookingData.getPhoneCountryCode());
                    lnrAddPhoneNumber.setVisibility(View.GONE);
                    lnrMain.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    // Row 1 picks the booking's own number as the alternate, with its country
                    // code.
                    txtAltPhone.setText(MainActivity.bookingData.getPhoneNum());


                } else if (pos == mPhoneContacts.size() + 2) {
                    // Last row (position size + 2) opens the add-phone form. With 2 contacts that
                    // is position 4.
                    lnrAddPhoneNumber.setVisibility(View.VISIBLE);
                    lnrMain.setVisibility(View.GONE);
                    btnNext.setVisibility(View.GONE);
                } else {
                    // Contact row. With contacts [A, B], position 3 gives index 1, which is B.
                    int index = pos - 2;
                    txtAltCountryCode.setText(mPhoneContacts.get(index).getCountryCode());
                    lnrAddPhoneNumber.setVisibility(View.GONE);
                    lnrMain.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    // Only a contact with SendText "Y" unlocks the alternate contact-method
                    // picker. Otherwise the method is forced back to None.
                    if (mPhoneContacts.get(index).getSendText().equals("Y")) {
                        btnAltContactMethod.setEnabled(true);
                    } else {
                        btnAltContactMethod.setEnabled(false);
                        btnAltContactMethod.setText("None");
                        btnAltNone.setChecked(true);
                    }
                    txtAltPhone.setText(mPhoneContacts.get(index).getPhoneNum());

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Builds the email spinners the same way loadPhoneSpinners builds the phone ones, with the
     * same row layout and offsets. It runs at start and again after an email is added.
     */
    public void loadEmailSpinners() {
        try {

            prefManager = CryptoManager.getInstance(getActivity());
            Gson gson = new Gson();
            String strEmailContacts = gson.toJson(mCustInfoData.getEmailContacts());

            // Unlike the phone loader, this does not filter contacts while parsing. The check for
            // an empty address is made in the row loop instead.
            mEmailContacts = new ArrayList<>();
            if (!Utils.isEmpty(strEmailContacts)) {
                JSONArray jArray = new JSONArray(strEmailContacts);
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        mEmailContacts.add(new Gson().fromJson(jArray.getJSONObject(i).toString(), EmailContacts.class));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both display lists are rebuilt so their positions match the sorted mEmailContacts.
        listEmailContacts = new ArrayList<>();
        listAltEmailContacts = new ArrayList<>();
        if (mEmailContacts.size() > 0) {
            Collections.sort(mEmailContacts, new Comparator<EmailContacts>() {
                @Override
                public int compare(EmailContacts object1, EmailContacts object2) {
                    return object1.getNickName().compareToIgnoreCase(object2.getNickName());
                }
            });
        }
        // Runs size + 2 times: the booking's email, then contacts, then "Add New Email". The
        // alternate list gets the "CC Email Address" placeholder first.
        for (int i = 0; i <= mEmailContacts.size() + 1; i++) {
            if (i == 0) {
                listAltEmailContacts.add(0, "CC Email Address");

                listEmailContacts.add("Primary Email: " + MainActivity.bookingData.getEmailAddress().toString());
                listAltEmailContacts.add("Primary Email: " + MainActivity.bookingData.getEmailAddress().toString());
            } else if (i == mEmailContacts.size() + 1) {
                listEmailContacts.add("Add New Email");
                listAltEmailContacts.add("Add New Email");
            } else {
                // A row is added only when the contact has a non-empty address.
                if (!Utils.isEmpty(mEmailContacts.get(i - 1).getEmailAddress())) {
                    StringBuffer sEmailAddress = new StringBuffer(mEmailContacts.get(i - 1).getEmailAddress());
                    StringBuffer sNickName = new StringBuffer(mEmailContacts.get(i - 1).getNickName());
                    listEmailContacts.add(sNickName.toString() + ": " + sEmailAddress.toString());
                    listAltEmailContacts.add(sNickName.toString() + ": " + sEmailAddress.toString());
                }
            }
        }

        // The custom email adapters take only their row count from these lists. addEmail later
        // swaps them for plain ArrayAdapters.
        spnEmail.setAdapter(new EmailSpinnerAdapter(getActivity(), R.layout.row_spinner_review_booking, listEmailContacts));
        spnAltEmail.setAdapter(new AltEmailSpinnerAdapter(getActivity(), R.layout.row_spinner_review_booking, listAltEmailContacts));

        // Primary email listener: row 0 is bookingData's email, the last row opens the add form,
        // and the rows between map to pos - 1.
        spnEmail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int pos, long arg3) {

                // Records the primary spinner as last used, so the email Cancel and Submit buttons
                // reset spnEmail.
                PrimeAlt = 1;
                if (pos == 0) {
                    lnrAddEmail.setVisibility(View.GONE);
                    lnrMain.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    //Primary Email
                    txtPrimaryEmail.setText(MainActivity.bookingData.getEmailAddress());

                } else if (pos == mEmailContacts.size() + 1) {
                    // Last row (position size + 1) shows the add-email form and hides lnrMain and
                    // Next.
                    lnrAddEmail.setVisibility(View.VISIBLE);
                    lnrMain.setVisibility(View.GONE);
                    btnNext.setVisibility(View.GONE);
                } else {
                    // Contact row. With contacts [A, B], position 1 gives A's address.
                    int index = pos - 1;
                    txtPrimaryEmail.setText(mEmailContacts.get(index).getEmailAddress());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Alternate email listener: placeholder at 0, bookingData's email at 1, the add form at
        // size + 2, and contacts at pos - 2.
        spnAltEmail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int pos, long arg3) {

                PrimeAlt = 2;
                // Row 0 writes the placeholder text into txtAltEmail. The Next handler decides
                // whether to save by checking the spinner's selected item, not this text view.
                if (pos == 0) {

                    //alt email
                    txtAltEmail.setText("CC Email Address");

                } else if (pos == 1) {
                    //alt email
                    txtAltEmail.setText(MainActivity.bookingData.getEmailAddress());


                } else if (pos == mEmailContacts.size() + 2) {
                    // Last row (position size + 2) opens the add-email form. With 2 contacts that
                    // is position 4.
                    lnrAddEmail.setVisibility(View.VISIBLE);
                    lnrMain.setVisibility(View.GONE);
                    btnNext.setVisibility(View.GONE);
                } else {
                    // Contact row. With contacts [A, B], position 3 gives index 1, which is B's
                    // address.
                    int index = pos - 2;
                    txtAltEmail.setText(mEmailContacts.get(index).getEmailAddress());

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    @Override
    public void onPause() {
        // MainActivity.DISABLE_BACK is true only while this fragment is resumed: it is set in
        // onResume and cleared here.
        MainActivity.DISABLE_BACK = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        MainActivity.DISABLE_BACK = true;
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Plays the slide-out animation that pairs with the slide-in started when the country list
        // was opened in onClick.
        getActivity().overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == INTENT_COUNTRY_CODE) {
                // The list returns the code without a plus sign under "code", and it is shown with
                // one, for example "44" becomes "+44". addPhoneNumber sends that text as it
                // stands.
                txtCountryCode.setText("+" + data.getStringExtra("code"));
            }
        }
    }

    /**
     * Shows a toast made of the please_enter string and the field's hint, only when the field is
     * blank after trimming.
     */
    private void showError(EditText editText) {
        try {
            if (editText.getText().toString().trim().equals("")) {
                Toast.displayError(getActivity(), getString(R.string.please_enter) + " " + editText.getHint());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each edit area for pickup, drop-off, date/time and driver info clears the back stack and
        // reopens BookingFragment. Its "from" argument ("pickup", "dropoff", "restime", "spereq")
        // names the item that was tapped.
        switch (v.getId()) {
            case R.id.txtCountryCode:
                // The chosen country code comes back through onActivityResult with request code
                // INTENT_COUNTRY_CODE.
                Intent intent = new Intent(getActivity(), CountryCodeListActivity.class);
                startActivityForResult(intent, INTENT_COUNTRY_CODE);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
                break;
            case R.id.lnrCarType:
                // Pops only the top back-stack entry and swaps in car selection without adding it
                // to the back stack.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
                fm.beginTransaction().replace(R.id.fragmentContainer, new CarSelectionListFragment()).commit();
                break;
            case R.id.lnrDriverInfo:
                Bundle mBundle = new Bundle();
                mBundle.putString("from", "spereq");
                BookingFragment mSpeFragment = new BookingFragment();
                mSpeFragment.setArguments(mBundle);
                fm = getActivity().getSupportFragmentManager();
                // POP_BACK_STACK_INCLUSIVE with a null name pops every entry, so BookingFragment
                // starts with an empty back stack.
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fm.beginTransaction().replace(R.id.fragmentContainer, mSpeFragment).commit();
                break;
            case R.id.lnrDateTime:
                Bundle mBundleDateTime = new Bundle();
                mBundleDateTime.putString("from", "restime");
                BookingFragment mBookingFragmentDateTime = new BookingFragment();
                mBookingFragmentDateTime.setArguments(mBundleDateTime);
                fm = getActivity().getSupportFragmentManager();
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fm.beginTransaction().replace(R.id.fragmentContainer, mBookingFragmentDateTime).commit();
                break;
            case R.id.relPickUp:
                Bundle mBundlePickup = new Bundle();
                mBundlePickup.putString("from", "pickup");
                BookingFragment mBookingFragmentPickup = new BookingFragment();
                mBookingFragmentPickup.setArguments(mBundlePickup);
                fm = getActivity().getSupportFragmentManager();
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fm.beginTransaction().replace(R.id.fragmentContainer, mBookingFragmentPickup).commit();
                break;
            case R.id.relDropOff:
                Bundle mBundleDropoff = new Bundle();
                mBundleDropoff.putString("from", "dropoff");
                BookingFragment mBookingFragmentDropoff = new BookingFragment();
                mBookingFragmentDropoff.setArguments(mBundleDropoff);
                fm = getActivity().getSupportFragmentManager();
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fm.beginTransaction().replace(R.id.fragmentContainer, mBookingFragmentDropoff).commit();
                break;
            case R.id.btnNext:
                // First name is checked before last name, so only the first blank field gets a
                // toast per press.
                if (edtFirstName.getText().toString().trim().equals("")) {
                    showError(edtFirstName);
                } else if (edtLastName.getText().toString().trim().equals("")) {
                    showError(edtLastName);
                } else {



                    // Names are stored trimmed; everything below is read from the text views and
                    // buttons that the listeners filled.
                    MainActivity.bookingData.setFirstName(edtFirstName.getText().toString().trim());
                    MainActivity.bookingData.setLastName(edtLastName.getText().toString().trim());

                    //Primary Phone
                    String sPrimaryCountryCode = txtPrimaryCountryCode.getText().toString().trim();
                    // Removes a leading plus, for example "+1" becomes "1". Pattern.quote is
                    // needed because replaceFirst treats its first argument as a regex, where "+"
                    // is a quantifier.
                    if (sPrimaryCountryCode.startsWith("+")) {
                        sPrimaryCountryCode = sPrimaryCountryCode.replaceFirst(Pattern.quote("+"), "");
                    }
                    MainActivity.bookingData.setPrimaryPhoneNum(txtPrimaryPhone.getText().toString().trim());
                    MainActivity.bookingData.setPrimaryCountryCode(sPrimaryCountryCode);

                    //Primary contact method
                    String sPrimaryContactMethod = btnPrimaryContactMethod.getText().toString().trim();
                    // "Send Text" on the button is stored as "Send Text Message". "None" and "Call
                    // Back" are stored as shown.
                    if (sPrimaryContactMethod.equals("Send Text")) {
                        sPrimaryContactMethod = "Send Text Message";
                    }
                    MainActivity.bookingData.setPrimaryContactMethod(sPrimaryContactMethod);


                    //Alt phone
                    if (!txtAltPhone.getText().toString().trim().equals("Alternate Phone Number")) {
                        // Runs only when the alternate phone is not the placeholder. Otherwise the
                        // alternate phone fields in bookingData are left as they were.
                        String sAltCountryCode = txtAltCountryCode.getText().toString().trim();
                        if (sAltCountryCode.startsWith("+")) {
                            sAltCountryCode = sAltCountryCode.replaceFirst(Pattern.quote("+"), "");
                        }
                        MainActivity.bookingData.setAltCountryCode(sAltCountryCode);
                        MainActivity.bookingData.setAltPhoneNum(txtAltPhone.getText().toString().trim());

                        //Alt contact method
                        String sAltContactMethod = btnAltContactMethod.getText().toString().trim();
                        if (sAltContactMethod.equals("Send Text")) {
                            sAltContactMethod = "Send Text Message";
                        }
                        // Stored with the same "Send Text" to "Send Text Message" mapping as the
                        // primary method.
                        MainActivity.bookingData.setAltContactMethod(sAltContactMethod);
                    }

                    //Prime Email
                    MainActivity.bookingData.setPrimaryEmail(txtPrimaryEmail.getText().toString().trim());

                    //Alt Email
                    if (!spnAltEmail.getSelectedItem().toString().trim().equals("CC Email Address")) {
                        // Saved only when the alternate email spinner's selected row is not the
                        // "CC Email Address" placeholder.
                        MainActivity.bookingData.setAltEmail(txtAltEmail.getText().toString().trim());
                    }

                    //Additional Notes
                    if (!edtAdditionalNotes.getText().toString().trim().equals("") && MainActivity.bookingData.getAdditionalNote().equals("")) {
                        // With no stored note the typed note is saved as it stands. With a stored
                        // note "X" and typed "Y" the result below is "X\nY". Blank input changes
                        // nothing.
                        MainActivity.bookingData.setAdditionalNote(edtAdditionalNotes.getText().toString().trim());

                    } else if (!edtAdditionalNotes.getText().toString().trim().equals("") && !MainActivity.bookingData.getAdditionalNote().equals("")) {
                        String sAddNote = MainActivity.bookingData.getAdditionalNote();
                        MainActivity.bookingData.setAdditionalNote(sAddNote + "\n" + edtAdditionalNotes.getText().toString().trim());
                    }

                    // The static flag is set before the transaction, so ConfirmBookingFragment can
                    // see it when it starts.
                    ConfirmBookingFragment.isBookingDone = true;
                    // Pops the top entry, then shows ConfirmBookingFragment with the enter
                    // animation and adds it to the back stack.
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, 0, 0, 0).replace(R.id.fragmentContainer, new ConfirmBookingFragment()).addToBackStack(null).commit();
                }
                break;
            case R.id.btnAddPhoneCancel:
                // Moves whichever phone spinner was used last back to row 0. When PrimeAlt is 0,
                // neither spinner is moved.
                if (PrimeAlt == 1) {
                    spnPhoneNo.setSelection(0);
                    txtPrimaryCountryCode.setText(MainActivity.bookingData.getPhoneCountryCode());
                } else if (PrimeAlt == 2) {
                    spnAltPhoneNo.setSelection(0);
                    txtAltCountryCode.setText("");
                }

                // Clears the form and puts the country code back to "+1", the same state
                // addPhoneNumber leaves after a successful add.
                edtAddPhoneNumber.setText("");
                edtAddPhoneNickname.setText("");
                txtCountryCode.setText("+1");
                lnrAddPhoneNumber.setVisibility(View.GONE);
                lnrMain.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
                break;
            case R.id.btnAddPhoneSubmit:

                // The spinner is moved back to row 0 before the nickname and number are checked,
                // whatever those checks find.
                if (PrimeAlt == 1) {
                    spnPhoneNo.setSelection(0);
                    txtPrimaryCountryCode.setText(MainActivity.bookingData.getPhoneCountryCode());
                } else if (PrimeAlt == 2) {
                    spnAltPhoneNo.setSelection(0);
                    txtAltCountryCode.setText("");
                }

                try {
                    // Nickname is checked before number, and only when both are non-blank does
                    // addPhoneNumber post the request.
                    if (edtAddPhoneNickname.getText().toString().trim().equals("")) {
                        showError(edtAddPhoneNickname);
                    } else if (edtAddPhoneNumber.getText().toString().trim().equals("")) {
                        showError(edtAddPhoneNumber);
                    } else {
                        addPhoneNumber();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.btnAddEmailCancel:
                if (PrimeAlt == 1) {
                    spnEmail.setSelection(0);
                } else if (PrimeAlt == 2) {
                    spnAltEmail.setSelection(0);
                }
                edtAddEmailAddress.setText("");
                edtAddEmailNickname.setText("");
                lnrAddEmail.setVisibility(View.GONE);
                lnrMain.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
                break;
            case R.id.btnAddEmailSubmit:

                // As with phones, the email spinner is moved back to row 0 before the fields are
                // checked.
                if (PrimeAlt == 1) {
                    spnEmail.setSelection(0);
                } else if (PrimeAlt == 2) {
                    spnAltEmail.setSelection(0);
                }
                // Nickname is checked before address, and addEmail runs only when both are
                // non-blank.
                try {
                    if (edtAddEmailNickname.getText().toString().trim().equals("")) {
                        showError(edtAddEmailNickname);
                    } else if (edtAddEmailAddress.getText().toString().trim().equals("")) {
                        showError(edtAddEmailAddress);
                    } else {
                        addEmail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.btnPrimaryContactMethod:
                // Each press toggles the primary contact-method picker; choosing a segment also
                // closes it.
                if (lnrPrimaryContactMethod.getVisibility() == View.VISIBLE) {
                    lnrPrimaryContactMethod.setVisibility(View.GONE);
                } else {
                    lnrPrimaryContactMethod.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnAltContactMethod:
                // The button is disabled unless the chosen alternate contact has SendText "Y", so
                // this picker opens only in that case.
                if (lnrAltContactMethod.getVisibility() == View.VISIBLE) {
                    lnrAltContactMethod.setVisibility(View.GONE);
                } else {
                    lnrAltContactMethod.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Posts the new phone contact, then on success appends it to mCustInfoData, saves the profile
     * under "custinfo" and rebuilds the phone spinners so the new contact appears in sorted
     * position.
     */
    private void addPhoneNumber() {
        try {
            // Endpoint is the shared service URL with "ws_SetPhoneNumber" appended. The body comes
            // from WebServiceRequestBuilder.
            String url = ConstantData.SERVICE_URL + "ws_SetPhoneNumber";
            final PhoneContacts mSendPhoneContacts = new PhoneContacts();
            mSendPhoneContacts.setNickName(edtAddPhoneNickname.getText().toString().trim());
            mSendPhoneContacts.setPhoneNum(edtAddPhoneNumber.getText().toString().trim());
            // The country code is sent as shown, including the plus sign, for example "+1".
            mSendPhoneContacts.setCountryCode(txtCountryCode.getText().toString().trim());

            // The toggles become "Y"/"N" strings. These are the same flags the spinner listeners
            // later compare against "Y" and "N".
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


            // Sent as a POST, and the result is handled in the callback set below before execute
            // starts the request.
            AsyncWebServiceLoader mAsyncWebServiceLoader = new AsyncWebServiceLoader(url, RequestMethod.POST, WebServiceRequestBuilder.getAddPhoneNumberRequest(getActivity(), mSendPhoneContacts));
            mAsyncWebServiceLoader.setCallback(new Callbacks() {
                @Override
                public void onResponse(String result) {
                    try {
                        // A missing Code or Message key leaves it "". A missing ReturnStatus
                        // object throws, and the outer catch prints it.
                        JSONObject jsonObject = new JSONObject(result);
                        String code = "";
                        if (jsonObject.getJSONObject("ReturnStatus").has("Code")) {
                            code = jsonObject.getJSONObject("ReturnStatus").getString("Code");
                        }
                        String message = "";
                        if (jsonObject.getJSONObject("ReturnStatus").has("Message")) {
                            message = jsonObject.getJSONObject("ReturnStatus").getString("Message");
                        }

                        // Only Code "1" counts as success. Any other code, including the empty
                        // default, just shows the server message.
                        if (code.equalsIgnoreCase("1")) {
                            // mSendPhoneContacts is declared final so this callback can use it
                            // after addPhoneNumber has returned.
                            mCustInfoData.getPhoneContacts().add(mSendPhoneContacts);


                            Gson gson = new Gson();
                            // Serializes the whole profile and passes it through JSONObject. A
                            // JSONException skips the save but still lets the spinners rebuild.
                            String jsonStr = gson.toJson(mCustInfoData);
                            try {
                                JSONObject jObjPhoneContacts = new JSONObject(jsonStr);

                                SharedPreferences.Editor ed = prefManager.getPrefs().edit();
                                ed.putString("custinfo", jObjPhoneContacts.toString());
                                // commit writes synchronously, so a later onCreateView reading
                                // "custinfo" sees the new contact.
                                ed.commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // Reloading rebuilds both phone adapters and listeners from the
                            // updated mCustInfoData.
                            loadPhoneSpinners();

                            edtAddPhoneNumber.setText("");
                            edtAddPhoneNickname.setText("");
                            txtCountryCode.setText("+1");
                            lnrAddPhoneNumber.setVisibility(View.GONE);
                            lnrMain.setVisibility(View.VISIBLE);
                            btnNext.setVisibility(View.VISIBLE);
                            // The server message is shown on success as well, through the same
                            // displayError call.
                            Toast.displayError(getActivity(), message);
                        } else {
                            Toast.displayError(getActivity(), message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    // Network or loader errors show the error text, and the form stays open with
                    // its input.
                    Toast.displayError(getActivity(), error);
                }
            });
            // The callback must be set before execute, because the loader reports its result only
            // through it.
            mAsyncWebServiceLoader.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Email counterpart of addPhoneNumber: it posts to "ws_SetEmail", then on Code "1" saves the
     * profile and rebuilds the email spinners.
     */
    private void addEmail() {
        try {
            // Only the nickname and address are sent; emails have no flags like the phone toggles.
            String url = ConstantData.SERVICE_URL + "ws_SetEmail";
            final EmailContacts mSendEmailContacts = new EmailContacts();
            mSendEmailContacts.setNickName(edtAddEmailNickname.getText().toString().trim());
            mSendEmailContacts.setEmailAddress(edtAddEmailAddress.getText().toString().trim());

            AsyncWebServiceLoader mAsyncWebServiceLoader = new AsyncWebServiceLoader(url, RequestMethod.POST, WebServiceRequestBuilder.getAddEmailRequest(getActivity(), mSendEmailContacts));
            mAsyncWebServiceLoader.setCallback(new Callbacks() {
                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = "";
                        if (jsonObject.getJSONObject("ReturnStatus").has("Code")) {
                            code = jsonObject.getJSONObject("ReturnStatus").getString("Code");
                        }
                        String message = "";
                        if (jsonObject.getJSONObject("ReturnStatus").has("Message")) {
                            message = jsonObject.getJSONObject("ReturnStatus").getString("Message");
                        }
                        // Same check as for phones: only Code "1" updates the profile, and other
                        // codes only show the message.
                        if (code.equalsIgnoreCase("1")) {
                            // Appends the contact to the live profile, so the reload below
                            // includes it after sorting.
                            mCustInfoData.getEmailContacts().add(mSendEmailContacts);


                            Gson gson = new Gson();
                            String jsonStr = gson.toJson(mCustInfoData);
                            try {
                                JSONObject jObjEmailContacts = new JSONObject(jsonStr);

                                SharedPreferences.Editor ed = prefManager.getPrefs().edit();
                                ed.putString("custinfo", jObjEmailContacts.toString());
                                ed.commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // loadEmailSpinners installs the custom adapters and listeners, and
                            // the next two lines then replace both adapters.
                            loadEmailSpinners();
                            // Plain ArrayAdapters over row_spinner show the "nickname: address"
                            // strings from the lists for both the closed row and the drop-down.
                            // The listeners set by loadEmailSpinners stay in place.
                            spnEmail.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, listEmailContacts));
                            spnAltEmail.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, listAltEmailContacts));

                            edtAddEmailAddress.setText("");
                            edtAddEmailNickname.setText("");
                            lnrAddEmail.setVisibility(View.GONE);
                            lnrMain.setVisibility(View.VISIBLE);
                            btnNext.setVisibility(View.VISIBLE);
                            Toast.displayError(getActivity(), message);
                        } else {
                            Toast.displayError(getActivity(), message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    Toast.displayError(getActivity(), error);
                }
            });
            mAsyncWebServiceLoader.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adapter for the primary phone spinner. The closed spinner shows a blank row, and drop-down
     * rows show nickname and number on two lines.
     */
    public class PhoneSpinnerAdapter extends ArrayAdapter<String> {
        public PhoneSpinnerAdapter(Context context, int textViewResourceId, List<String> listPhoneContacts) {
            super(context, textViewResourceId, listPhoneContacts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The selected row is drawn blank, because txtPrimaryPhone shows the current choice.
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            // getLayoutInflater(null) is the enclosing fragment's method.
            View mView = getLayoutInflater(null).inflate(R.layout.row_spinner, parent, false);
            TextView pCode = (TextView) mView.findViewById(R.id.text1);
            pCode.setText("");
            return mView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomDropDownView(position, convertView, parent);
        }

        /**
         * Drop-down rows use the same layout as loadPhoneSpinners: row 0 is bookingData's number,
         * row size + 1 is "Add New Phone", and the rows between map to pos - 1.
         */
        public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
            View mView = getLayoutInflater(null).inflate(R.layout.row_spinner_review_booking, parent, false);
            TextView pCode = (TextView) mView.findViewById(R.id.text1);
            TextView pCode2 = (TextView) mView.findViewById(R.id.text2);
            if (position == 0) {
                pCode.setText("Primary Phone #");
                pCode2.setText(MainActivity.bookingData.getPhoneNum().toString());
            } else if (position == mPhoneContacts.size() + 1) {
                // The "Add New Phone" row leaves text2 as the layout defines it.
                pCode.setText("Add New Phone");
            } else {
                // A contact with an empty number gives a row with both texts left as the layout
                // defines them.
                if (!Utils.isEmpty(mPhoneContacts.get(position - 1).getPhoneNum())) {
                    StringBuffer sPhoneNum = new StringBuffer(mPhoneContacts.get(position - 1).getPhoneNum());
                    StringBuffer sNickName = new StringBuffer(mPhoneContacts.get(position - 1).getNickName());
                    pCode.setText(sNickName.toString());
                    pCode2.setText(sPhoneNum.toString());
                }
            }
            return mView;
        }
    }

    /**
     * Alternate phone adapter. Its rows are one position later than the primary adapter's, because
     * of the placeholder row.
     */
    public class AltPhoneSpinnerAdapter extends ArrayAdapter<String> {
        public AltPhoneSpinnerAdapter(Context context, int textViewResourceId, List<String> listPhoneContacts) {
            super(context, textViewResourceId, listPhoneContacts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * The closed spinner draws a blank row, and txtAltPhone shows the choice instead.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View mView = getLayoutInflater(null).inflate(R.layout.row_spinner, parent, false);
            TextView pCode = (TextView) mView.findViewById(R.id.text1);
            pCode.setText("");
            return mView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomDropDownView(position, convertView, parent);
        }

        /**
         * Row 0 is the placeholder, row 1 is bookingData's number, row size + 2 is "Add New
         * Phone", and the rows between map to pos - 2.
         */
        public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
            View mView = getLayoutInflater(null).inflate(R.layout.row_spinner_review_booking, parent, false);
            TextView pCode = (TextView) mView.findViewById(R.id.text1);
            TextView pCode2 = (TextView) mView.findViewById(R.id.text2);
            if (position == 0) {
                pCode.setText("Alternate Phone Number");
            } else if (position == 1) {
                pCode.setText("Primary Phone #");
                pCode2.setText(MainActivity.bookingData.getPhoneNum().toString());
            } else if (position == mPhoneContacts.size() + 2) {
                pCode.setText("Add New Phone");
            } else {
                // With contacts [A, B], position 2 draws A and position 3 draws B.
                if (!Utils.isEmpty(mPhoneContacts.get(position - 2).getPhoneNum())) {
                    StringBuffer sPhoneNum = new StringBuffer(mPhoneContacts.get(position - 2).getPhoneNum());
                    StringBuffer sNickName = new StringBuffer(mPhoneContacts.get(position - 2).getNickName());
                    pCode.setText(sNickName.toString());
                    pCode2.setText(sPhoneNum.toString());
                }
            }
            return mView;
        }
    }

    /**
     * Primary email adapter with the same layout rules as the primary phone adapter, reading
     * mEmailContacts and bookingData's email.
     */
    public class EmailSpinnerAdapter extends ArrayAdapter<String> {
        public EmailSpinnerAdapter(Context context, int textViewResourceId, List<String> listEmailContacts) {
            super(context, textViewResourceId, listEmailContacts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View mView = getLayoutInflater(null).inflate(R.layout.row_spinner, parent, false);
            TextView pCode = (TextView) mView.findViewById(R.id.text1);
            pCode.setText("");
            return mView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomDropDownView(position, convertView, parent);
        }

        /**
         * Row 0 is bookingData's email, row size + 1 is "Add New Email", and the rows between map
         * to pos - 1.
         */
        public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
            View mView = getLayoutInflater(null).inflate(R.layout.row_spinner_review_booking, parent, false);
            TextView pCode = (TextView) mView.findViewById(R.id.text1);
            TextView pCode2 = (TextView) mView.findViewById(R.id.text2);
            if (position == 0) {
                pCode.setText("Primary Email");
                pCode2.setText(MainActivity.bookingData.getEmailAddress().toString());
            } else if (position == mEmailContacts.size() + 1) {
                pCode.setText("Add New Email");
            } else {

                // Rows for contacts with an empty address keep the layout's default texts.
                if (!Utils.isEmpty(mEmailContacts.get(position - 1).getEmailAddress())) {
                    StringBuffer sEmailAddress = new StringBuffer(mEmailContacts.get(position - 1).getEmailAddress());
                    StringBuffer sNickName = new StringBuffer(mEmailContacts.get(position - 1).getNickName());
                    pCode.setText(sNickName.toString());
                    pCode2.setText(sEmailAddress.toString());
                }
            }
            return mView;
        }
    }

    /**
     * CC email adapter: placeholder at 0, bookingData's email at 1, contacts at pos - 2, and "Add
     * New Email" last.
     */
    public class AltEmailSpinnerAdapter extends ArrayAdapter<String> {
        public AltEmailSpinnerAdapter(Context context, int textViewResourceId, List<String> listEmailContacts) {
            super(context, textViewResourceId, listEmailContacts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View mView = getLayoutInflater(null).inflate(R.layout.row_spinner, parent, false);
            TextView pCode = (TextView) mView.findViewById(R.id.text1);
            pCode.setText("");
            return mView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomDropDownView(position, convertView, parent);
        }

        /**
         * Inflates a fresh row for every position, and its text2 stays as the layout defines it
         * for the placeholder and "Add New Email" rows.
         */
        public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
            View mView = getLayoutInflater(null).inflate(R.layout.row_spinner_review_booking, parent, false);
            TextView pCode = (TextView) mView.findViewById(R.id.text1);
            TextView pCode2 = (TextView) mView.findViewById(R.id.text2);
            // Placeholder row. Leaving the spinner here makes the Next handler skip saving a CC
            // email.
            if (position == 0) {
                pCode.setText("CC Email Address");
            } else if (position == 1) {
                pCode.setText("Primary Email");
                pCode2.setText(MainActivity.bookingData.getEmailAddress().toString());
            } else if (position == mEmailContacts.size() + 2) {
                pCode.setText("Add New Email");
            } else {
                // With contacts [A, B], position 2 draws A and position 3 draws B.
                if (!Utils.isEmpty(mEmailContacts.get(position - 2).getEmailAddress())) {
                    StringBuffer sEmailAddress = new StringBuffer(mEmailContacts.get(position - 2).getEmailAddress());
                    StringBuffer sNickName = new StringBuffer(mEmailContacts.get(position - 2).getNickName());
                    pCode.setText(sNickName.toString());
                    pCode2.setText(sEmailAddress.toString());
                }
            }
            return mView;
        }
    }

}
