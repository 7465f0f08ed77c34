/*
 * Builds the corporate-account requirement screen of a booking flow, checks it, and posts the
 * values to the ws_ValidateAcctReq web service. onCreateView reads the saved customer info (JSON
 * under "custinfo"), and init hides every requirement row. onActivityCreated then shows one slot
 * per account requirement, up to four, each either a masked text field or a spinner, and fills it
 * from the shared MainActivity.bookingData and the requirement's default. The Save toggles set
 * each requirement's Save flag in memory. On Next, visible fields are checked, copied into
 * bookingData and posted; on success the screen navigates by payment type, stores saved values as
 * new defaults and writes the customer info back to preferences.
 */
package com.belriren.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.data.ConstantData;
import com.belriren.data.AcctReqsData;
import com.belriren.data.CustInfoData;
import com.belriren.listeners.Callbacks;
import com.belriren.network.AsyncWebServiceLoader;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.DialogHelper;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;
import com.belriren.views.MaskEditText;
import com.belriren.views.MyButton;
import com.belriren.views.MyEditText;
import com.belriren.views.MyProgressDialog;
import com.belriren.views.MyTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardSelectCorporateFragment extends Fragment implements View.OnClickListener {

    /**
     * Gives access to the SharedPreferences that hold the "custinfo" JSON. It is read in
     * onCreateView and written again after a successful validation.
     */
    private CryptoManager prefManager = null;
    /**
     * Customer info parsed from preferences. Its requirement list drives which slots appear, and
     * its entries are changed in place by the Save toggles and by the success handler before the
     * whole object is saved again.
     */
    private CustInfoData mCustInfoData = null;
    /**
     * Spinner items for slots 1 to 4, kept so that a selected position can be mapped back to its
     * display text. Index 0 always holds the "select" placeholder that is inserted when the list
     * is built. A list is only created when its slot uses a spinner.
     */
    private List<String> listRideReason = null;
    private List<String> listCostCenter = null;
    private List<String> listFirstThing = null;
    private List<String> listPassword;

    private MyProgressDialog myProgressDialog = null;

    private MyButton btnNext = null;

    /**
     * Caption views for slots 1 to 4. Each tag holds the raw requirement label, which the
     * validation toasts use instead of the caption text.
     */
    private MyTextView txt2 = null;
    private MyTextView txt3 = null;
    private MyTextView txt4 = null;
    private MyTextView txt5 = null;

    /**
     * Shows the account number. Its contents are never read back or sent.
     */
    private MyEditText edt1 = null;
    private MaskEditText edt2 = null;
    private MaskEditText edt3 = null;
    private MaskEditText edt4 = null;
    private MaskEditText edt5 = null;

    /**
     * Containers for the spinners. Their visibility, not the spinner's own, tells validation that
     * a slot is in spinner mode.
     */
    private RelativeLayout relativeSpnRide = null;
    private RelativeLayout relativeSpnCost = null;
    private RelativeLayout relativeSpnFirstThing = null;
    private RelativeLayout relativeSpnPassword = null;

    private Spinner spnRideReason = null;
    private Spinner spnCost = null;
    private Spinner spnFirstThing = null;
    private Spinner spnPassword = null;

    /**
     * Row containers for slots 1 to 4. A visible row means the slot has a requirement, and
     * validation relies on that.
     */
    private FrameLayout frm2 = null;
    private FrameLayout frm3 = null;
    private FrameLayout frm4 = null;
    private FrameLayout frm5 = null;

    private MyTextView txtCreditCard = null;


    /**
     * Per-slot "save this value" toggles. Each one is matched to a requirement by ReqNum, not by
     * list position.
     */
    private ToggleButton btnSave1 = null;
    private ToggleButton btnSave2 = null;
    private ToggleButton btnSave3 = null;
    private ToggleButton btnSave4 = null;

    private TextView txtSave1 = null;
    private TextView txtSave2 = null;
    private TextView txtSave3 = null;
    private TextView txtSave4 = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, loads the customer info and wires the views. Preferences must already
     * hold "custinfo", because every later step dereferences mCustInfoData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_charge_trip_corporate, container, false);

        prefManager = CryptoManager.getInstance(getActivity());

        // The dialog is built once and dismissed at once, so it starts hidden and is only shown
        // while a request is running.
        myProgressDialog = new MyProgressDialog(getActivity());
        myProgressDialog.dismiss();

        // Turns the stored JSON back into CustInfoData. The same key is written after a successful
        // call, so defaults saved then appear the next time this screen opens.
        mCustInfoData = new Gson().fromJson(prefManager.getPrefs().getString("custinfo", ""), CustInfoData.class);


        init(view);

        return view;
    }

    /**
     * Binds all views and hides every requirement row, caption and Save control. This makes
     * "hidden" the starting state that onActivityCreated selectively undoes.
     */
    private void init(View view) {

        txtCreditCard = (MyTextView) view.findViewById(R.id.txtCreditCard);

        btnNext = (MyButton) view.findViewById(R.id.btnNext);

        relativeSpnRide = (RelativeLayout) view.findViewById(R.id.relativeSpnRide);
        relativeSpnCost = (RelativeLayout) view.findViewById(R.id.relativeSpnCost);
        relativeSpnFirstThing = (RelativeLayout) view.findViewById(R.id.relativeSpnFirstThing);
        relativeSpnPassword = (RelativeLayout) view.findViewById(R.id.relativeSpnPassword);

        spnRideReason = (Spinner) view.findViewById(R.id.spnRideReason);
        spnCost = (Spinner) view.findViewById(R.id.spnCost);
        spnFirstThing = (Spinner) view.findViewById(R.id.spnFirstThing);
        spnPassword = (Spinner) view.findViewById(R.id.spnPassword);

        frm2 = (FrameLayout) view.findViewById(R.id.frm2);
        frm3 = (FrameLayout) view.findViewById(R.id.frm3);
        frm4 = (FrameLayout) view.findViewById(R.id.frm4);
        frm5 = (FrameLayout) view.findViewById(R.id.frm5);


        txt2 = (MyTextView) view.findViewById(R.id.txt2);
        txt3 = (MyTextView) view.findViewById(R.id.txt3);
        txt4 = (MyTextView) view.findViewById(R.id.txt4);
        txt5 = (MyTextView) view.findViewById(R.id.txt5);


        edt1 = (MyEditText) view.findViewById(R.id.edt1);
        edt2 = (MaskEditText) view.findViewById(R.id.edt2);
        edt3 = (MaskEditText) view.findViewById(R.id.edt3);
        edt4 = (MaskEditText) view.findViewById(R.id.edt4);
        edt5 = (MaskEditText) view.findViewById(R.id.edt5);

        btnSave1 = (ToggleButton) view.findViewById(R.id.btnSave1);
        btnSave2 = (ToggleButton) view.findViewById(R.id.btnSave2);
        btnSave3 = (ToggleButton) view.findViewById(R.id.btnSave3);
        btnSave4 = (ToggleButton) view.findViewById(R.id.btnSave4);

        txtSave1 = (TextView) view.findViewById(R.id.txtSave1);
        txtSave2 = (TextView) view.findViewById(R.id.txtSave2);
        txtSave3 = (TextView) view.findViewById(R.id.txtSave3);
        txtSave4 = (TextView) view.findViewById(R.id.txtSave4);


        // Everything past the account number starts hidden. Slots that have no requirement stay
        // GONE, and the validation and value-gathering code skip them because of that.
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

        // Next is the only view registered with this click listener.
        btnNext.setOnClickListener(this);

    }

    /**
     * Fills the form from the customer info once the activity exists. It runs after onCreateView,
     * so init has already hidden all slots.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The card text is hidden only for payment type "1" when the account has at least one
        // requirement. Every other case leaves it visible.
        if( mCustInfoData.getPaymentType().equals("1") && mCustInfoData.getAcctReqs().size() > 0 ) {
            txtCreditCard.setVisibility(View.GONE);

        }

        edt1.setText(mCustInfoData.getAccountNum());

        // List position i fills slot i+1 (views with suffix i+2). Requirements past the fourth
        // match no branch, so they get no field.
        for( int i = 0 ; i < mCustInfoData.getAcctReqs().size() ; i++ ) {

            AcctReqsData data = mCustInfoData.getAcctReqs().get(i);

            // Slot 1: its typed or chosen value becomes ReqValue1 and "ValueEntered" for
            // requirement 0.
            if( i == 0 ) {


                txt2.setVisibility(View.VISIBLE);
                frm2.setVisibility(View.VISIBLE);

                btnSave1.setVisibility(View.VISIBLE);
                txtSave1.setVisibility(View.VISIBLE);





                // The caption shows the label followed by the mask in parentheses, with every "!"
                // turned into "A" across the whole string. For example, label "PO" with mask
                // "!!99" gives "PO (AA99)". The plain label goes into the tag.
                txt2.setText((data.getLabel() + " (" + data.getMask() + ")").replace("!", "A"));
                txt2.setTag(data.getLabel());

                // Plain text is the starting input type. The branches below may replace it.
                edt2.setInputType(InputType.TYPE_CLASS_TEXT);

                // VCode "5" switches the slot to a spinner built from the verify list's display
                // values. The text field is hidden, so the value is read from the spinner.
                if( data.getVCode().equalsIgnoreCase("5") ) {

                    relativeSpnRide.setVisibility(View.VISIBLE);
                    edt2.setVisibility(View.GONE);

                    // Items are added in verify-list order first. The placeholder is then inserted
                    // at index 0, which shifts each real item up by one. For example, entries A
                    // and B become [placeholder, A, B].
                    listRideReason = new ArrayList<String>();
                    for( int j = 0 ; j < data.getVerifyList().size() ; j++ ) {
                        listRideReason.add(data.getVerifyList().get(j).getDisplay());
                    }
                    listRideReason.add(0, getString(R.string.select_caps) + " " + data.getLabel());
                    spnRideReason.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, listRideReason));


                    // Selection is matched by display text, ignoring case. A booking value with no
                    // matching item leaves the placeholder selected, and validation rejects that.
                    if( !Utils.isEmpty(MainActivity.bookingData.getReqValue1()) ) {
                        for( int j = 0 ; j < listRideReason.size() ; j++) {
                            if( listRideReason.get(j).equalsIgnoreCase(MainActivity.bookingData.getReqValue1()) ) {
                                spnRideReason.setSelection(j);
                                break;
                            }
                        }
                    }

                    // The default is applied after the booking value. When both match items, the
                    // default's selection wins.
                    if( !Utils.isEmpty(data.getDefValue()) ) {


                        for( int j = 0 ; j < listRideReason.size() ; j++) {
                            if( listRideReason.get(j).equalsIgnoreCase(data.getDefValue()) ) {
                                spnRideReason.setSelection(j);
                                break;
                            }
                        }

                    }
                    // Skips the text prefill below, which only concerns the hidden edt2.
                    continue;
                }

                // VCodes "4", "3" and "2" get the password setup in this slot; any other code
                // keeps the plain text input set above. Either way a mask applies.
                if( data.getVCode().equalsIgnoreCase("4") || data.getVCode().equalsIgnoreCase("3") || data.getVCode().equalsIgnoreCase("2") ) {

                    relativeSpnRide.setVisibility(View.GONE);
                    edt2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edt2.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    if (!Utils.isEmpty(data.getMask())) {
                        edt2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        edt2.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        edt2.setMaskString(data.getMask());
                    }
                } else {

                    relativeSpnRide.setVisibility(View.GONE);
                    edt2.setVisibility(View.VISIBLE);
                    if (!Utils.isEmpty(data.getMask())) {
                        edt2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        edt2.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        edt2.setMaskString(data.getMask());
                    }
                }

                // The default is written first and the booking value after it. For example, with
                // default "X" and booking value "Y", the field ends up showing "Y".
                if (!Utils.isEmpty(data.getDefValue())) {
                    edt2.setText(data.getDefValue());
                }

                if (!Utils.isEmpty(MainActivity.bookingData.getReqValue1())) {
                    edt2.setText(MainActivity.bookingData.getReqValue1());
                }




            } else if( i == 1 ) {

                // Slot 2: same steps as slot 1, using edt3, spnCost and ReqValue2. Here only
                // VCodes "4" and "2" take the password setup.
                txt3.setVisibility(View.VISIBLE);
                frm3.setVisibility(View.VISIBLE);
                btnSave2.setVisibility(View.VISIBLE);
                txtSave2.setVisibility(View.VISIBLE);



                txt3.setText((data.getLabel() + " (" + data.getMask() + ")").replace("!", "A"));
                txt3.setTag(data.getLabel());

                edt3.setInputType(InputType.TYPE_CLASS_TEXT);

                // In spinner mode this slot does not skip the text prefill below. That prefill
                // only fills the hidden edt3.
                if( data.getVCode().equalsIgnoreCase("5") ) {

                    relativeSpnCost.setVisibility(View.VISIBLE);
                    edt3.setVisibility(View.GONE);

                    listCostCenter = new ArrayList<String>();
                    for( int j = 0 ; j < data.getVerifyList().size() ; j++ ) {
                        listCostCenter.add(data.getVerifyList().get(j).getDisplay());
                    }
                    listCostCenter.add(0, getString(R.string.select_caps) + " " + data.getLabel());
                    spnCost.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, listCostCenter));


                    // Booking value first, then default. A matching default overrides the booking
                    // value's selection.
                    if( !Utils.isEmpty(MainActivity.bookingData.getReqValue2()) ) {
                        for( int j = 0 ; j < listCostCenter.size() ; j++ ) {
                            if( listCostCenter.get(j).equalsIgnoreCase(MainActivity.bookingData.getReqValue2()) ) {
                                spnCost.setSelection(j);
                                break;
                            }
                        }
                    }

                    if( !Utils.isEmpty(data.getDefValue()) ) {

                        for( int j = 0 ; j < listCostCenter.size() ; j++ ) {
                            if( listCostCenter.get(j).equalsIgnoreCase(data.getDefValue()) ) {
                                spnCost.setSelection(j);
                                break;
                            }
                        }

                    }

                }
                else if( data.getVCode().equalsIgnoreCase("4") || data.getVCode().equalsIgnoreCase("2") )
                {

                    relativeSpnCost.setVisibility(View.GONE);
                    edt3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edt3.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    if (!Utils.isEmpty(data.getMask())) {
                        edt3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        edt3.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        edt3.setMaskString(data.getMask());
                    }
                }
                else {

                    relativeSpnCost.setVisibility(View.GONE);
                    edt3.setVisibility(View.VISIBLE);


                    if (!Utils.isEmpty(data.getMask())) {
                        edt3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        edt3.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        edt3.setMaskString(data.getMask());
                    }
                }



                // Same order as slot 1: the booking value, when not empty, replaces the default in
                // the text field.
                if (!Utils.isEmpty(data.getDefValue())) {
                    edt3.setText(data.getDefValue());
                }

                if (!Utils.isEmpty(MainActivity.bookingData.getReqValue2())) {
                    edt3.setText(MainActivity.bookingData.getReqValue2());
                }

            } else if( i == 2 ) {

                // Slot 3: same steps with edt4, spnFirstThing and ReqValue3. In the VCode "4"/"2"
                // and plain branches below, the spinner view itself is hidden, not its container.
                txt4.setVisibility(View.VISIBLE);
                frm4.setVisibility(View.VISIBLE);
                btnSave3.setVisibility(View.VISIBLE);
                txtSave3.setVisibility(View.VISIBLE);

                txt4.setText((data.getLabel() + " (" + data.getMask() + ")").replace("!", "A"));
                txt4.setTag(data.getLabel());

                edt4.setInputType(InputType.TYPE_CLASS_TEXT);

                // VCode "5" shows the spinner container and hides edt4, so at Next the value is
                // read from listFirstThing.
                if( data.getVCode().equalsIgnoreCase("5") ) {

                    relativeSpnFirstThing.setVisibility(View.VISIBLE);
                    edt4.setVisibility(View.GONE);

                    listFirstThing = new ArrayList<String>();
                    for( int j = 0 ; j < data.getVerifyList().size() ; j++ ) {
                        listFirstThing.add(data.getVerifyList().get(j).getDisplay());
                    }
                    listFirstThing.add(0, getString(R.string.select_caps) + " " + data.getLabel());
                    spnFirstThing.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, listFirstThing));


                    if( !Utils.isEmpty(MainActivity.bookingData.getReqValue3()) ) {
                        for( int j = 0 ; j < listFirstThing.size() ; j++ ) {
                            if( listFirstThing.get(j).equalsIgnoreCase(MainActivity.bookingData.getReqValue3()) ) {
                                spnFirstThing.setSelection(j);
                                break;
                            }
                        }
                    }



                    if( !Utils.isEmpty(data.getDefValue()) ) {
                        for( int j = 0 ; j < listFirstThing.size() ; j++ ) {
                            if( listFirstThing.get(j).equalsIgnoreCase(data.getDefValue()) ) {
                                spnFirstThing.setSelection(j);
                                break;
                            }
                        }
                    }

                }
                else if( data.getVCode().equalsIgnoreCase("4") || data.getVCode().equalsIgnoreCase("2") )
                {

                    spnFirstThing.setVisibility(View.GONE);
                    edt4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (!Utils.isEmpty(data.getMask())) {
                        edt4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        edt4.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        edt4.setMaskString(data.getMask());
                    }
                }
                else {

                    spnFirstThing.setVisibility(View.GONE);
                    edt4.setVisibility(View.VISIBLE);
                    if (!Utils.isEmpty(data.getMask())) {
                        edt4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        edt4.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        edt4.setMaskString(data.getMask());
                    }
                }



                // Runs for every VCode. In spinner mode it only fills the hidden edt4.
                if (!Utils.isEmpty(data.getDefValue())) {
                    edt4.setText(data.getDefValue());
                }

                if (!Utils.isEmpty(MainActivity.bookingData.getReqValue3())) {
                    edt4.setText(MainActivity.bookingData.getReqValue3());
                }

            } else if( i == 3 ) {

                // Slot 4: same steps with edt5, spnPassword and ReqValue4. This is the last slot;
                // requirements after the fourth are not shown.
                txt5.setVisibility(View.VISIBLE);
                frm5.setVisibility(View.VISIBLE);
                btnSave4.setVisibility(View.VISIBLE);
                txtSave4.setVisibility(View.VISIBLE);

                txt5.setText((data.getLabel() + " (" + data.getMask() + ")").replace("!", "A"));
                txt5.setTag(data.getLabel());

                edt5.setInputType(InputType.TYPE_CLASS_TEXT);



                // Spinner mode for slot 4. The placeholder at index 0 makes a selected position of
                // 0 invalid at validation.
                if( data.getVCode().equalsIgnoreCase("5") ) {

                    relativeSpnPassword.setVisibility(View.VISIBLE);
                    edt5.setVisibility(View.GONE);

                    listPassword = new ArrayList<String>();
                    for( int j = 0 ; j < data.getVerifyList().size() ; j++ ) {
                        listPassword.add(data.getVerifyList().get(j).getDisplay());
                    }
                    listPassword.add(0, getString(R.string.select_caps) + " " + data.getLabel());
                    spnPassword.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, listPassword));


                    if( !Utils.isEmpty(MainActivity.bookingData.getReqValue4()) ) {
                        for( int j = 0 ; j < listPassword.size() ; j++ ) {
                            if( listPassword.get(j).equalsIgnoreCase(MainActivity.bookingData.getReqValue4()) ) {
                                spnPassword.setSelection(j);
                                break;
                            }
                        }
                    }

                    if( !Utils.isEmpty(data.getDefValue()) ) {
                        for( int j = 0 ; j < listPassword.size() ; j++ ) {
                            if( listPassword.get(j).equalsIgnoreCase(data.getDefValue()) ) {
                                spnPassword.setSelection(j);
                                break;
                            }
                        }
                    }

                }
                else if( data.getVCode().equalsIgnoreCase("4") || data.getVCode().equalsIgnoreCase("2") )
                {

                    relativeSpnPassword.setVisibility(View.GONE);
                    edt5.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edt5.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edt5.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    if (!Utils.isEmpty(data.getMask())) {
                        edt5.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        edt5.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        edt5.setMaskString(data.getMask());
                    }
                }
                else {

                    relativeSpnPassword.setVisibility(View.GONE);
                    edt5.setVisibility(View.VISIBLE);



                    if (!Utils.isEmpty(data.getMask())) {
                        edt5.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        edt5.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        edt5.setMaskString(data.getMask());
                    }
                }




                // The booking value set below takes priority over this default whenever both are
                // present.
                if (!Utils.isEmpty(data.getDefValue())) {
                    edt5.setText(data.getDefValue());
                }

                if (!Utils.isEmpty(MainActivity.bookingData.getReqValue4())) {
                    edt5.setText(MainActivity.bookingData.getReqValue4());
                }
            }

        }





        // Toggle for slot 1. Checking it marks every requirement whose ReqNum is "1" with Save
        // "Y", and unchecking marks it "N". The flag is read when the request is built and again
        // when defaults are stored after success.
        btnSave1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Fixed ReqNum that this toggle controls. It is compared with each requirement's
            // parsed ReqNum, so requirement order does not matter.
            int btnNum = 1;
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                for( int i = 0 ; i < mCustInfoData.getAcctReqs().size() ; i++ ) {

                    AcctReqsData data = mCustInfoData.getAcctReqs().get(i);


                    // Integer.parseInt throws NumberFormatException if a ReqNum is not a plain
                    // integer, and that stops the toggle handler.
                    int reqNum = Integer.parseInt(data.getReqNum());

                    // A ReqNum that matches no toggle (outside 1 to 4) is never changed here, and
                    // its Save value stays as loaded.
                    if( btnNum == reqNum ) {

                        if (isChecked) {

                            data.setSave("Y");
                        } else {

                            data.setSave("N");
                        }
                    }


                }



            }
        });


        // Toggle for ReqNum 2. It works the same way as the slot 1 toggle.
        btnSave2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            int btnNum = 2;
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                for( int i = 0 ; i < mCustInfoData.getAcctReqs().size() ; i++ ) {

                    AcctReqsData data = mCustInfoData.getAcctReqs().get(i);


                    int reqNum = Integer.parseInt(data.getReqNum());

                    if( btnNum == reqNum ) {

                        if (isChecked) {

                            data.setSave("Y");
                        } else {

                            data.setSave("N");
                        }
                    }


                }



            }
        });

        // Toggle for ReqNum 3. It works the same way as the slot 1 toggle.
        btnSave3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            int btnNum = 3;
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                for( int i = 0 ; i < mCustInfoData.getAcctReqs().size() ; i++ ) {

                    AcctReqsData data = mCustInfoData.getAcctReqs().get(i);


                    int reqNum = Integer.parseInt(data.getReqNum());

                    if( btnNum == reqNum ) {

                        if (isChecked) {

                            data.setSave("Y");
                        } else {

                            data.setSave("N");
                        }
                    }


                }



            }
        });

        // Toggle for ReqNum 4. It works the same way as the slot 1 toggle.
        btnSave4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            int btnNum = 4;
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                for( int i = 0 ; i < mCustInfoData.getAcctReqs().size() ; i++ ) {

                    AcctReqsData data = mCustInfoData.getAcctReqs().get(i);


                    int reqNum = Integer.parseInt(data.getReqNum());

                    if( btnNum == reqNum ) {

                        if (isChecked) {

                            data.setSave("Y");
                        } else {

                            data.setSave("N");
                        }
                    }


                }



            }
        });
    }


    /**
     * Shows an alert whose OK button pops every entry off the activity's fragment back stack. A
     * null name with POP_BACK_STACK_INCLUSIVE clears the whole stack.
     */
    private void displayMessage(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Validates the visible slots in order 1 to 4, then gathers values, copies them into
     * bookingData, builds the requirement array and posts it. Only the first failing check shows a
     * toast, and nothing is sent in that case.
     */
    private void performNextVarificationWSCall() {

        // A text check applies only when both the row and its field are visible, so hidden slots
        // and spinner-mode slots are skipped. Whitespace-only input counts as empty. A spinner
        // check fails at position 0 (the placeholder) or -1 (no selection).
        if( frm2.getVisibility() == View.VISIBLE && edt2.getVisibility() == View.VISIBLE && edt2.getText().toString().trim().equals("") ) {
            Toast.displayMessage(getActivity(), String.format(getString(R.string.should_not_be_empty), txt2.getTag().toString()));
        } else if( relativeSpnRide.getVisibility() == View.VISIBLE && spnRideReason.getSelectedItemPosition() <= 0 ) {
            Toast.displayMessage(getActivity(), getString(R.string.select_caps) + " " + txt2.getTag().toString());
        } else if( frm3.getVisibility() == View.VISIBLE && edt3.getVisibility() == View.VISIBLE && edt3.getText().toString().trim().equals("") ) {
            Toast.displayMessage(getActivity(), String.format(getString(R.string.should_not_be_empty), txt3.getTag().toString()));
        } else if( relativeSpnCost.getVisibility() == View.VISIBLE && spnCost.getSelectedItemPosition() <= 0 ) {
            Toast.displayMessage(getActivity(), getString(R.string.select_caps) + " " + txt3.getTag().toString());
        } else if( frm4.getVisibility() == View.VISIBLE && edt4.getVisibility() == View.VISIBLE && edt4.getText().toString().trim().equals("") ) {
            Toast.displayMessage(getActivity(), String.format(getString(R.string.should_not_be_empty), txt4.getTag().toString()));
        } else if( relativeSpnFirstThing.getVisibility() == View.VISIBLE && spnFirstThing.getSelectedItemPosition() <= 0 ) {
            Toast.displayMessage(getActivity(), getString(R.string.select_caps) + " " + txt4.getTag().toString());
        } else if( frm5.getVisibility() == View.VISIBLE && edt5.getVisibility() == View.VISIBLE && edt5.getText().toString().trim().equals("") ) {
            Toast.displayMessage(getActivity(), String.format(getString(R.string.should_not_be_empty), txt5.getTag().toString()));
        } else if( relativeSpnPassword.getVisibility() == View.VISIBLE && spnPassword.getSelectedItemPosition() <= 0 ) {
            Toast.displayMessage(getActivity(), getString(R.string.select_caps) + " " + txt5.getTag().toString());
        }
        else {

            // Shown before the request. Both onResponse and onError dismiss it.
            myProgressDialog.show();

            // Endpoint path is appended to the service base URL from ConstantData.
            String url = ConstantData.SERVICE_URL + "ws_ValidateAcctReq";

            final String valueRide;
            final String valueCost;
            final String valueFirstThing;
            final String valuePassword;

            // Ride Reason
            if( edt2.getVisibility() == View.VISIBLE ) {
                valueRide = edt2.getText().toString();
            } else {
                valueRide = listRideReason.get(spnRideReason.getSelectedItemPosition());
            }

            // Cost center
            if( edt3.getVisibility() == View.VISIBLE ) {
                valueCost = edt3.getText().toString();
            } else {
                valueCost = listCostCenter.get(spnCost.getSelectedItemPosition());
            }

            // First Thing
            if( edt4.getVisibility() == View.VISIBLE ) {
                valueFirstThing = edt4.getText().toString();
            } else {
                valueFirstThing = listFirstThing.get(spnFirstThing.getSelectedItemPosition());
            }

            // Password
            if( edt5.getVisibility() == View.VISIBLE ) {
                valuePassword = edt5.getText().toString();
            } else {
                valuePassword = listPassword.get(spnPassword.getSelectedItemPosition());
            }


            // bookingData gets the untrimmed values before the call. They stay there even if
            // validation on the server fails, so a later visit prefills them.
            MainActivity.bookingData.setReqValue1(valueRide);
            MainActivity.bookingData.setReqValue2(valueCost);
            MainActivity.bookingData.setReqValue3(valueFirstThing);
            MainActivity.bookingData.setReqValue4(valuePassword);

            // One object per requirement, in list order. Position 0 pairs with the slot 1 value,
            // and so on up to position 3. Each object carries ReqNum, the current Save flag and
            // ValueEntered.
            JSONArray jsonAcctReqValues = new JSONArray();



            try {


                // The size guards limit the array to the shown slots. For example, with two
                // requirements only the ride and cost values are sent.
                if( mCustInfoData.getAcctReqs().size() >= 1 ) {

                    JSONObject jobj = new JSONObject();
                    jobj.put("ReqNum", mCustInfoData.getAcctReqs().get(0).getReqNum());
                    jobj.put("Save", mCustInfoData.getAcctReqs().get(0).getSave());
                    jobj.put("ValueEntered", valueRide);

                    jsonAcctReqValues.put(jobj);
                }

                if( mCustInfoData.getAcctReqs().size() >= 2 ) {

                    JSONObject jobj = new JSONObject();
                    jobj.put("ReqNum", mCustInfoData.getAcctReqs().get(1).getReqNum());
                    jobj.put("Save", mCustInfoData.getAcctReqs().get(1).getSave());
                    jobj.put("ValueEntered", valueCost);

                    jsonAcctReqValues.put(jobj);
                }

                if( mCustInfoData.getAcctReqs().size() >= 3 ) {

                    JSONObject jobj = new JSONObject();
                    jobj.put("ReqNum", mCustInfoData.getAcctReqs().get(2).getReqNum());
                    jobj.put("Save", mCustInfoData.getAcctReqs().get(2).getSave());
                    jobj.put("ValueEntered", valueFirstThing);

                    jsonAcctReqValues.put(jobj);
                }

                if( mCustInfoData.getAcctReqs().size() >= 4 ) {

                    JSONObject jobj = new JSONObject();
                    jobj.put("ReqNum", mCustInfoData.getAcctReqs().get(3).getReqNum());
                    jobj.put("Save", mCustInfoData.getAcctReqs().get(3).getSave());
                    jobj.put("ValueEntered", valuePassword);

                    jsonAcctReqValues.put(jobj);
                }


            } catch (Exception e) {
                // A JSONException from put is printed, and the request still goes out with
                // whatever the array holds.
                e.printStackTrace();
            }



            // The request body comes from WebServiceRequestBuilder using the array built above.
            // The call is POST.
            final AsyncWebServiceLoader mAsyncWebServiceLoader = new AsyncWebServiceLoader(url, RequestMethod.POST, WebServiceRequestBuilder.getValidateAcctReqRequest(getActivity(), jsonAcctReqValues));
            mAsyncWebServiceLoader.setCallback(new Callbacks() {

                @Override
                public void onResponse(String result) {
                    try {
                        // The dialog is dismissed before parsing, so a malformed response still
                        // clears it. The outer catch then shows the exception text.
                        myProgressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(result);
                        // ReturnStatus must contain both Code and Message. If either is missing,
                        // getString throws and the outer catch shows an error toast.
                        String statusCode = jsonObject.getJSONObject("ReturnStatus").getString("Code");
                        String statusMessage = jsonObject.getJSONObject("ReturnStatus").getString("Message");
                        // Code "1" means success. Any other code shows the server's Message in a
                        // popup and changes nothing.
                        if (statusCode.equalsIgnoreCase("1")) {

                            // Payment type "1" with requirements goes on to car selection. Payment
                            // type "2" goes to the personal card screen whether or not there are
                            // requirements. Any other case adds no fragment, but defaults are
                            // still saved below.
                            if( mCustInfoData.getPaymentType().equals("1") && mCustInfoData.getAcctReqs().size() > 0 ) {

                                // The next screen is added on top with an enter animation and a
                                // back-stack entry, so Back returns here.
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.enter, 0, 0, 0)
                                        .add(R.id.fragmentContainer, new CarSelectionListFragment())
                                        .addToBackStack(null).commit();


                            } else if( mCustInfoData.getPaymentType().equals("2") && mCustInfoData.getAcctReqs().size() > 0 ) {
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.enter, 0, 0, 0)
                                        .add(R.id.fragmentContainer, new CreditCardSelectPersonalFragment())
                                        .addToBackStack(null).commit();

                            } else if ( mCustInfoData.getPaymentType().equals("2") && mCustInfoData.getAcctReqs().size() <= 0 ) {
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.enter, 0, 0, 0)
                                        .add(R.id.fragmentContainer, new CreditCardSelectPersonalFragment())
                                        .addToBackStack(null).commit();
                            }



                            // For each requirement flagged "Y", the trimmed value sent for its
                            // ReqNum (typed, or picked from the spinner) becomes the stored default
                            // and the booking value. ReqNums other than 1 to 4 are ignored.
                            for( int i = 0 ; i < mCustInfoData.getAcctReqs().size() ; i++ ) {

                                // Entries whose Save is "N", or not set, keep their old DefValue,
                                // and their booking value stays untrimmed.
                                AcctReqsData data = mCustInfoData.getAcctReqs().get(i);

                                if( "Y".equals(data.getSave()) ) {

                                    // ReqNum is parsed here too. A non-numeric value throws, and
                                    // the outer catch reports it as an error toast after
                                    // navigation has already been committed.
                                    int reqNum = Integer.parseInt(data.getReqNum());

                                    if( reqNum == 1) {
                                        data.setDefValue(valueRide.trim());
                                        MainActivity.bookingData.setReqValue1(valueRide.trim());
                                    }
                                    else if( reqNum == 2) {
                                        data.setDefValue(valueCost.trim());
                                        MainActivity.bookingData.setReqValue2(valueCost.trim());
                                    }
                                    else if( reqNum == 3) {
                                        data.setDefValue(valueFirstThing.trim());
                                        MainActivity.bookingData.setReqValue3(valueFirstThing.trim());
                                    }
                                    else if( reqNum == 4) {
                                        data.setDefValue(valuePassword.trim());
                                        MainActivity.bookingData.setReqValue4(valuePassword.trim());
                                    }

                                }

                            }

                            // Serialises the updated customer info, including the new Save flags
                            // and defaults. It is written under the same "custinfo" key that
                            // onCreateView reads.
                            Gson gson = new Gson();
                            String jsonString = gson.toJson(mCustInfoData);
                            JSONObject jObjCustInfo;
                            try {
                                // Parsing into a JSONObject and calling toString again stores an
                                // org.json rendering of the Gson output.
                                jObjCustInfo = new JSONObject(jsonString);
                                SharedPreferences.Editor editor = prefManager.getPrefs().edit();
                                // commit writes synchronously, so the new defaults are in place
                                // before anything reads "custinfo" again.
                                editor.putString("custinfo", jObjCustInfo.toString());
                                editor.commit();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Failure shows the server's message. The entered values remain in
                            // bookingData from the earlier copy.
                            DialogHelper.popupMessage(getActivity(), "", statusMessage, getString(R.string.ok), null, null, null, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.displayError(getActivity(), e.toString());
                    }

                }

                // A transport failure hides the progress dialog and shows the loader's error text.
                // Saved data is not touched.
                @Override
                public void onError(String error) {
                    myProgressDialog.dismiss();
                    Toast.displayError(getActivity(), error);
                }
            });

            // The request is started only after the callback is set, so the response always has a
            // handler.
            mAsyncWebServiceLoader.execute();
        }

    }

    /**
     * Routes clicks from the views registered with this listener. Only btnNext is registered, and
     * it triggers validation and the service call.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                performNextVarificationWSCall();
                break;

            default:
                break;
        }
    }

}
