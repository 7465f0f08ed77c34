/*
 * Lets the user view, edit and delete stored credit cards. The card list is read from the cclist
 * preference as a JSON array, parsed with Gson into mCcListData, and shown masked in a spinner
 * whose position indexes that list. Choosing a card fills the security code, postal code, expiry
 * spinners and personal/corporate radios, which stay disabled until Edit is pressed. Delete asks
 * for confirmation and posts ws_RemoveCC, while Save chains three POSTs (ws_ValidateCC, then
 * ws_RemoveCC, then ws_AddCC), each started from the previous one's success callback. After a
 * successful server change the returned CCList is written back to the cclist preference and the
 * spinner is rebuilt; Add opens AddCreditCardActivity and reloads from the preference on
 * RESULT_OK.
 */
package com.belriren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.belriren.AddCreditCardActivity;
import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.data.ConstantData;
import com.belriren.data.CCListData;
import com.belriren.data.CustInfoData;
import com.belriren.listeners.Callbacks;
import com.belriren.network.AsyncWebServiceLoader;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.DialogHelper;
import com.belriren.utils.Log;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;
import com.belriren.views.MyButton;
import com.belriren.views.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form works in two modes: view mode shows Add, Edit and Delete with the fields disabled, and
 * edit mode shows Save and Cancel with the fields enabled. All network callbacks share
 * myProgressDialog, mCcListData and the spinner selection, so a change to one step of the save
 * chain can affect the steps after it.
 */
public class CreditCardAddUpdateDeleteFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = CreditCardAddUpdateDeleteFragment.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult for the add-card screen and matched again in
     * onActivityResult; no other code triggers a list reload there.
     */
    private static final int INTENT_ADD_NEW_CARD = 1;

    private Spinner spnCardNumber = null, spnMonth = null, spnYear = null;
    private MyButton btnSave = null, btnAdd = null, btnEdit = null, btnDelete = null, btnCancel = null;
    private RadioButton radioCorporate = null, radioPersonal = null;
    private RadioGroup rdg = null;
    private EditText edtSecurityCode = null, edtZipcode = null;

    /**
     * listCreditCard holds the masked numbers shown in spnCardNumber; listMonth holds "01" to "12"
     * and listYear holds the current year plus the next twenty, so a spinner position maps
     * straight to an entry here when an expiry string is built.
     */
    private List<String> listCreditCard = null, listMonth = null, listYear = null;
    /**
     * Parsed cards. spnCardNumber.getSelectedItemPosition() is used as an index into this list by
     * the selection listener, the delete code and the save chain; each successful reload replaces
     * it with a new list.
     */
    private List<CCListData> mCcListData = null;
    /**
     * Raw JSON of the card list as last read from or written to the cclist preference.
     */
    private String strCCList = "";

    /**
     * Gives access to the preferences that hold both cclist and custinfo.
     */
    private CryptoManager prefManager = null;
    /**
     * One progress dialog shared by every network call in this fragment; each failure path
     * dismisses it, and the save chain keeps it open across its requests.
     */
    private MyProgressDialog myProgressDialog = null;

    /**
     * Parsed from the custinfo preference. Its customer type and payment type decide whether the
     * radio group is shown and whether a card may be deleted.
     */
    private CustInfoData custInfoData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_creditcard, container, false);
        init(mView);
        return mView;
    }

    /**
     * Binds the views, routes all five buttons to onClick and starts in view mode with the inputs
     * disabled. The progress dialog is created once here and dismissed at once so it starts
     * hidden; later code only shows and dismisses this instance.
     */
    private void init(View mView) {
        this.myProgressDialog = new MyProgressDialog(getActivity());
        this.myProgressDialog.dismiss();

        this.spnCardNumber = (Spinner) mView.findViewById(R.id.spnCardNumber);
        this.spnMonth = (Spinner) mView.findViewById(R.id.spnMonth);
        this.spnYear = (Spinner) mView.findViewById(R.id.spnYear);
        this.btnSave = (MyButton) mView.findViewById(R.id.btnSave);
        this.btnAdd = (MyButton) mView.findViewById(R.id.btnAdd);
        this.btnEdit = (MyButton) mView.findViewById(R.id.btnEdit);
        this.btnDelete = (MyButton) mView.findViewById(R.id.btnDelete);
        this.btnCancel = (MyButton) mView.findViewById(R.id.btnCancel);
        this.rdg = (RadioGroup) mView.findViewById(R.id.rdg);
        this.radioCorporate = (RadioButton) mView.findViewById(R.id.radioCorporare);
        this.radioPersonal = (RadioButton) mView.findViewById(R.id.radioPersonal);
        this.edtSecurityCode = (EditText) mView.findViewById(R.id.edtSecurityCode);
        this.edtZipcode = (EditText) mView.findViewById(R.id.edtZipcode);

        this.btnSave.setOnClickListener(this);
        this.btnAdd.setOnClickListener(this);
        this.btnEdit.setOnClickListener(this);
        this.btnDelete.setOnClickListener(this);
        this.btnCancel.setOnClickListener(this);

        setEnabledViews(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setTitle("");
        ((MainActivity) getActivity()).setBottomBarVisibility(true);

        this.prefManager = CryptoManager.getInstance(getActivity());
        // An absent preference yields an empty string, which the Utils.isEmpty check below treats
        // as having no cards.
        this.strCCList = this.prefManager.getPrefs().getString("cclist", "");
        custInfoData = new Gson().fromJson(this.prefManager.getPrefs().getString("custinfo", ""), CustInfoData.class);

        // Customer type "1" gets no personal/corporate choice, so the radio group is hidden. The
        // radios are still set by the selection listener and still read when a card is saved.
        if (custInfoData.getCustomerType().equals("1")) {
            rdg.setVisibility(View.GONE);
        }

        this.mCcListData = new ArrayList<CCListData>();
        // Each array element is parsed on its own. An element Gson cannot read is logged and
        // skipped so the other cards still load, while text that is not a JSON array at all leaves
        // mCcListData empty.
        if (!Utils.isEmpty(this.strCCList)) {
            try {
                JSONArray jsonArray = new JSONArray(this.strCCList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        CCListData mData = new Gson().fromJson(jsonArray.get(i).toString(), CCListData.class);
                        this.mCcListData.add(mData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.listCreditCard = new ArrayList<String>();
        this.listMonth = new ArrayList<String>();
        this.listYear = new ArrayList<String>();

        // Builds two-digit months: 1 becomes "01" and 12 stays "12". Position 0 holds January,
        // which lines up with the zero-based Calendar.MONTH used by the selection listener.
        for (int i = 1; i <= 12; i++) {
            if (i < 10) {
                this.listMonth.add("0" + i);
            } else {
                this.listMonth.add(i + "");
            }
        }

        // Twenty-one years starting with the current one, so a position equals years from now:
        // position 0 is this year and position 20 is twenty years ahead.
        for (int i = 0; i <= 20; i++) {
            this.listYear.add((Calendar.getInstance().get(Calendar.YEAR) + i) + "");
        }

        // Masks all but the last four characters. A 16-digit number has positions 0 to 11
        // replaced, which shows twelve asterisks followed by its last four digits. A number of
        // four characters or fewer is left unmasked because the loop bound is zero or negative. A
        // card with an empty number gets no spinner entry.
        for (int i = 0; i < this.mCcListData.size(); i++) {
            if (!Utils.isEmpty(this.mCcListData.get(i).getCardNum())) {
                StringBuffer cardNo = new StringBuffer(this.mCcListData.get(i).getCardNum());
                for (int j = 0; j < (cardNo.length() - 4); j++) {
                    cardNo.setCharAt(j, '*');
                }
                this.listCreditCard.add(cardNo.toString());
            }
        }

        // Card entries use the row_spinner layout and the month and year lists use
        // row_spinner_small; each adapter is backed by the list built above.
        this.spnCardNumber.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, this.listCreditCard));
        this.spnMonth.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner_small, this.listMonth));
        this.spnYear.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner_small, this.listYear));

        // Copies the chosen card's stored data into the form fields so that Edit starts from the
        // card's current values.
        spnCardNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                edtSecurityCode.setText(mCcListData.get(pos).getSecurityCode());
                edtZipcode.setText(mCcListData.get(pos).getPostalCode());

                // The expiry arrives as /Date(N)/, where N is milliseconds since the epoch.
                // Stripping the wrapper leaves N for Long.parseLong and Calendar.setTimeInMillis.
                String dateExp = mCcListData.get(pos).getExpirationDate().replace("/Date(", "").replace(")/", "");
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTimeInMillis(Long.parseLong(dateExp));

                // Both radios are driven by isPersonal, so exactly one is checked even when the
                // group is hidden.
                radioCorporate.setChecked(!mCcListData.get(pos).isPersonal());
                radioPersonal.setChecked(mCcListData.get(pos).isPersonal());

                // Calendar.MONTH is zero based, so January maps to position 0, which holds "01".
                spnMonth.setSelection(mCalendar.get(Calendar.MONTH));
                // The year position is the card's year minus the current year; a card expiring two
                // years from now selects position 2. This relies on the expiry year falling within
                // the 21 years in listYear.
                spnYear.setSelection(mCalendar.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the add-card screen reloads the list; a cancelled return
        // leaves it unchanged. refreshCCList reads the cclist preference and does not use the
        // returned intent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case INTENT_ADD_NEW_CARD:
                    refreshCCList();
                    break;
            }
        }
    }

    /**
     * Passing false puts the fields into view mode and passing true puts them into edit mode. The
     * card spinner is not touched, so another card can be picked in either mode.
     */
    private void setEnabledViews(boolean setEnabled) {
        this.edtSecurityCode.setEnabled(setEnabled);
        this.edtZipcode.setEnabled(setEnabled);
        this.spnMonth.setEnabled(setEnabled);
        this.spnYear.setEnabled(setEnabled);
        // RadioGroup.setEnabled does not pass down to its child buttons, so each radio is also set
        // separately.
        this.rdg.setEnabled(setEnabled);
        this.radioCorporate.setEnabled(setEnabled);
        this.radioPersonal.setEnabled(setEnabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back to view mode. Cancel is made INVISIBLE rather than GONE, so it keeps its place
            // in the layout, while Save is removed from the layout.
            case R.id.btnCancel:
                this.btnSave.setVisibility(View.GONE);
                this.btnCancel.setVisibility(View.INVISIBLE);
                this.btnAdd.setVisibility(View.VISIBLE);
                this.btnEdit.setVisibility(View.VISIBLE);
                this.btnDelete.setVisibility(View.VISIBLE);
                setEnabledViews(false);
                break;

            // The result of the add screen comes back in onActivityResult under
            // INTENT_ADD_NEW_CARD.
            case R.id.btnAdd:
                Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
                startActivityForResult(intent, INTENT_ADD_NEW_CARD);
                break;

            // Edit mode is the mirror image of Cancel: Save and Cancel are shown, the other three
            // buttons are hidden but keep their space, and the fields are enabled.
            case R.id.btnEdit:
                this.btnSave.setVisibility(View.VISIBLE);
                this.btnCancel.setVisibility(View.VISIBLE);
                this.btnAdd.setVisibility(View.INVISIBLE);
                this.btnEdit.setVisibility(View.INVISIBLE);
                this.btnDelete.setVisibility(View.INVISIBLE);
                setEnabledViews(true);
                break;

            // Checks whether the card may be deleted before asking for confirmation; every allowed
            // path ends in performDeleteCreditCard.
            case R.id.btnDelete:
// customer type 1 with payment type 2 must keep at least one card
                if (custInfoData.getCustomerType().equals("1") && custInfoData.getPaymentType().equals("2")
                        && mCcListData.size() <= 1) {
                    // The refusal is shown in a popup and nothing is sent to the server.
                    DialogHelper.popupMessage(getActivity(), "", getString(R.string.card_cant_delete), getString(R.string.ok), null,
                            null, null, true);
                } else if (custInfoData.getCustomerType().equals("2") && (spnCardNumber.getSelectedItemPosition() < 0
                        || !mCcListData.get(spnCardNumber.getSelectedItemPosition()).isPersonal())) {
// customer type 2 may delete a corporate card only while another corporate card remains,
// otherwise (or with no card to choose) show cant delete message
                    int count = 0;
                    // Example for customer type "2" deleting a corporate card: with two corporate
                    // cards and one personal card, count is 2 and size is 3, so deletion goes
                    // ahead; with one corporate card and one personal card, count is 1 and the
                    // refusal is shown.
                    for (int i = 0; i < mCcListData.size(); i++) {
                        if (!mCcListData.get(i).isPersonal()) {
                            count++;
                        }
                    }

                    if (count > 1 && mCcListData.size() > 1) {
                        performDeleteCreditCard();
                    } else {
                        DialogHelper.popupMessage(getActivity(), "", getString(R.string.card_cant_delete), getString(R.string.ok), null,
                                null, null, true);
                    }
                } else {
                    // Any other case goes straight to confirmation. This includes a personal card
                    // for customer type "2", and customer type "1" unless it has payment type "2"
                    // and one card or fewer.
                    performDeleteCreditCard();
                }
                break;

            // Save starts the validate, remove and add chain, beginning with the required-field
            // checks.
            case R.id.btnSave:
                performEditCard();
                break;
        }
    }

    /**
     * Shows a yes/no dialog, and only Yes sends the removal. The request is built from the card at
     * the spinner position at the moment Yes is pressed.
     */
    private void performDeleteCreditCard() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(getString(R.string.delete_msg));
            dialog.setPositiveButton(getActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        CreditCardAddUpdateDeleteFragment.this.myProgressDialog.show();
                        String url = ConstantData.SERVICE_URL + "ws_RemoveCC";
                        AsyncWebServiceLoader mAsyncWebServiceLoader = new AsyncWebServiceLoader(url, RequestMethod.POST,
                                WebServiceRequestBuilder.getRemoveCCRequest(getActivity(), mCcListData.get(spnCardNumber.getSelectedItemPosition())));
                        mAsyncWebServiceLoader.setCallback(new Callbacks() {

                            @Override
                            public void onResponse(String result) {
                                try {
                                    CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                                    JSONObject jsonObject = new JSONObject(result);
                                    // Success means ReturnStatus.Code equals "1", compared
                                    // ignoring case. Any other code shows the server's message in
                                    // a popup and leaves the list and the preference unchanged.
                                    String statusCode = jsonObject.getJSONObject("ReturnStatus").getString("Code");
                                    if (statusCode.equalsIgnoreCase("1")) {
                                        Toast.displayMessage(getActivity(), jsonObject.getJSONObject("ReturnStatus").getString("Message"));
                                        // CCList in the response is the card list after the
                                        // removal. It is saved to the preference before the
                                        // rebuild, so refreshCCList or a reopened screen sees the
                                        // same cards.
                                        strCCList = jsonObject.getString("CCList");
                                        prefManager.getPrefs().edit().putString("cclist", strCCList).commit();

                                        // An empty CCList skips the rebuild, so the spinner keeps
                                        // its previous entries.
                                        if (!Utils.isEmpty(CreditCardAddUpdateDeleteFragment.this.strCCList)) {
                                            try {
                                                JSONArray jsonArray = new JSONArray(CreditCardAddUpdateDeleteFragment.this.strCCList);
                                                CreditCardAddUpdateDeleteFragment.this.mCcListData = new ArrayList<CCListData>();
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    try {
                                                        CCListData mData = new Gson().fromJson(jsonArray.get(i).toString(), CCListData.class);
                                                        CreditCardAddUpdateDeleteFragment.this.mCcListData.add(mData);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                CreditCardAddUpdateDeleteFragment.this.listCreditCard = new ArrayList<String>();

                                                // The form is cleared and the expiry is reset to
                                                // "01" of the current year before the new adapter
                                                // replaces the spinner's entries.
                                                edtSecurityCode.setText("");
                                                edtZipcode.setText("");
                                                spnMonth.setSelection(0);
                                                spnYear.setSelection(0);

                                                for (int i = 0; i < CreditCardAddUpdateDeleteFragment.this.mCcListData.size(); i++) {
                                                    if (!Utils.isEmpty(CreditCardAddUpdateDeleteFragment.this.mCcListData.get(i).getCardNum())) {
                                                        StringBuffer cardNo = new StringBuffer(
                                                                CreditCardAddUpdateDeleteFragment.this.mCcListData.get(i).getCardNum());
                                                        for (int j = 0; j < (cardNo.length() - 4); j++) {
                                                            cardNo.setCharAt(j, '*');
                                                        }
                                                        CreditCardAddUpdateDeleteFragment.this.listCreditCard.add(cardNo.toString());
                                                    }
                                                }

                                                CreditCardAddUpdateDeleteFragment.this.spnCardNumber.setAdapter(new ArrayAdapter<String>(getActivity(),
                                                        R.layout.row_spinner, CreditCardAddUpdateDeleteFragment.this.listCreditCard));
                                            } catch (JsonSyntaxException e) {
                                                e.printStackTrace();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        DialogHelper.popupMessage(getActivity(), "",
                                                jsonObject.getJSONObject("ReturnStatus").getString("Message"), getString(R.string.ok), null,
                                                null, null, true);
                                    }
                                } catch (Exception e) {
                                    CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                                    e.printStackTrace();
                                    Toast.displayError(getActivity(), e.toString());
                                }
                            }

                            @Override
                            public void onError(String error) {
                                CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                                Toast.displayError(getActivity(), error);
                            }
                        });
                        // The request runs asynchronously, and the progress dialog stays up until
                        // one of the callbacks dismisses it.
                        mAsyncWebServiceLoader.execute();
                    } catch (Exception e) {
                        CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                        e.printStackTrace();
                        Toast.displayError(getActivity(), e.toString());
                    }
                }
            });
            dialog.setNegativeButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closes the confirmation and dismisses the shared progress dialog; no request
                    // is sent.
                    CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of Save. It requires a security code and then a zip code, showing a toast for the
     * first one that is empty, and then posts the edited card to ws_ValidateCC. Only on success
     * does it continue to performRemoveCCforAddNew and then performAddNewCC, so an edit is carried
     * out on the server as removing the card and adding it again with the new values.
     */
    private void performEditCard() {
        try {
            if (Utils.isEmpty(edtSecurityCode.getText().toString())) {
                Toast.displayMessage(getActivity(), getString(R.string.enter_security_code));
            } else if (Utils.isEmpty(edtZipcode.getText().toString())) {
                Toast.displayMessage(getActivity(), getString(R.string.enter_zip_code));
            } else {
                this.myProgressDialog.show();
                String url = ConstantData.SERVICE_URL + "ws_ValidateCC";
                // Number, type and ID come from the stored card at the selected position; expiry,
                // personal flag, postal code and security code come from the form.
                CCListData mListData = new CCListData();
                mListData.setCardNum(mCcListData.get(spnCardNumber.getSelectedItemPosition()).getCardNum());
                mListData.setCardType(mCcListData.get(spnCardNumber.getSelectedItemPosition()).getCardType());
                // The expiry is sent as MM/YYYY: month position 2 with year position 1 gives "03/"
                // followed by next year's number. This differs from the /Date(N)/ form the server
                // sends back.
                mListData.setExpirationDate(listMonth.get(spnMonth.getSelectedItemPosition()) + "/" + listYear.get(spnYear.getSelectedItemPosition()));
                mListData.setID(mCcListData.get(spnCardNumber.getSelectedItemPosition()).getID());
                // A checked Corporate radio sends "N" and anything else sends "Y"; this also
                // applies to customer type "1", whose radios are hidden.
                mListData.setPersonal(radioCorporate.isChecked() ? "N" : "Y");
                mListData.setPostalCode(edtZipcode.getText().toString());
                mListData.setSecurityCode(edtSecurityCode.getText().toString());

                AsyncWebServiceLoader mAsyncWebServiceLoader = new AsyncWebServiceLoader(url, RequestMethod.POST,
                        WebServiceRequestBuilder.getRemoveCCRequest(getActivity(), mListData));
                mAsyncWebServiceLoader.setCallback(new Callbacks() {

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String statusCode, statusMessage;

                            // This response is read at the top level, not under ReturnStatus. A
                            // missing Code becomes an empty string and takes the failure branch,
                            // and a missing Message shows an empty popup.
                            if (jsonObject.has("Code")) {
                                statusCode = jsonObject.getString("Code");
                            } else {
                                statusCode = "";
                            }

                            if (jsonObject.has("Message")) {
                                statusMessage = jsonObject.getString("Message");
                            } else {
                                statusMessage = "";
                            }

                            // On success the progress dialog stays visible into the next request;
                            // only the failure branch dismisses it.
                            if (statusCode.equalsIgnoreCase("1")) {
                                performRemoveCCforAddNew();
                            } else {
                                CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                                DialogHelper.popupMessage(getActivity(), "", statusMessage, getString(R.string.ok), null, null, null, true);
                            }
                        } catch (Exception e) {
                            CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                            Toast.displayError(getActivity(), e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                        Toast.displayError(getActivity(), error);
                    }
                });
                mAsyncWebServiceLoader.execute();
            }

        } catch (Exception e) {
            this.myProgressDialog.dismiss();
            e.printStackTrace();
            Toast.displayError(getActivity(), e.toString());
        }
    }

    /**
     * Second step of Save: removes the selected card on the server. It shows no progress dialog of
     * its own and relies on the one opened in performEditCard.
     */
    private void performRemoveCCforAddNew() {
        try {
            String url = ConstantData.SERVICE_URL + "ws_RemoveCC";
            // The card comes from mCcListData at the spinner position. That list still holds the
            // old entry because nothing in the chain has replaced it yet.
            AsyncWebServiceLoader mAsyncWebServiceLoader = new AsyncWebServiceLoader(url, RequestMethod.POST,
                    WebServiceRequestBuilder.getRemoveCCRequest(getActivity(), mCcListData.get(spnCardNumber.getSelectedItemPosition())));
            mAsyncWebServiceLoader.setCallback(new Callbacks() {

                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String statusCode, statusMessage;

                        // Unlike the validate step, this response nests Code and Message under
                        // ReturnStatus; a missing ReturnStatus throws and reaches the catch below.
                        if (jsonObject.getJSONObject("ReturnStatus").has("Code")) {
                            statusCode = jsonObject.getJSONObject("ReturnStatus").getString("Code");
                        } else {
                            statusCode = "";
                        }

                        if (jsonObject.getJSONObject("ReturnStatus").has("Message")) {
                            statusMessage = jsonObject.getJSONObject("ReturnStatus").getString("Message");
                        } else {
                            statusMessage = "";
                        }

                        if (statusCode.equalsIgnoreCase("1")) {
                            Toast.displayMessage(getActivity(), jsonObject.getJSONObject("ReturnStatus").getString("Message"));
                            // performAddNewCC is started before CCList is stored. It builds its
                            // request from mCcListData and the form, which this response never
                            // changes, so the selected index still gives the removed card's
                            // number, type and ID. Here only the preference is updated; the list
                            // and spinner are rebuilt after the add succeeds.
                            performAddNewCC();

                            strCCList = jsonObject.getString("CCList");
                            prefManager.getPrefs().edit().putString("cclist", strCCList).commit();
                        } else {
                            // A failed removal stops the chain, so the add step never runs and the
                            // form stays in edit mode.
                            CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                            DialogHelper.popupMessage(getActivity(), "", statusMessage, getString(R.string.ok), null, null, null, true);
                        }
                    } catch (Exception e) {
                        CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                        e.printStackTrace();
                        Toast.displayError(getActivity(), e.toString());
                    }
                }

                @Override
                public void onError(String error) {
                    CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                    Toast.displayError(getActivity(), error);
                }
            });
            mAsyncWebServiceLoader.execute();
        } catch (Exception e) {
            this.myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mCcListData and the masked spinner entries from the cclist preference;
     * onActivityResult calls it after the add-card screen returns. An empty preference leaves both
     * lists and the spinner as they were, and a parse failure dismisses the progress dialog.
     */
    public void refreshCCList() {
        Log.e(TAG, "refreshCCList");
        this.strCCList = this.prefManager.getPrefs().getString("cclist", "");
        Log.e(TAG, "refreshCCList loaded");
        if (!Utils.isEmpty(this.strCCList)) {
            try {
                JSONArray jsonArray = new JSONArray(this.strCCList);
                this.mCcListData = new ArrayList<CCListData>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        CCListData mData = new Gson().fromJson(jsonArray.get(i).toString(), CCListData.class);
                        this.mCcListData.add(mData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                this.listCreditCard = new ArrayList<String>();

                for (int i = 0; i < this.mCcListData.size(); i++) {
                    if (!Utils.isEmpty(this.mCcListData.get(i).getCardNum())) {
                        StringBuffer cardNo = new StringBuffer(this.mCcListData.get(i).getCardNum());
                        for (int j = 0; j < (cardNo.length() - 4); j++) {
                            cardNo.setCharAt(j, '*');
                        }
                        this.listCreditCard.add(cardNo.toString());
                    }
                }

                this.spnCardNumber.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, this.listCreditCard));
            } catch (JsonSyntaxException e) {
                this.myProgressDialog.dismiss();
                e.printStackTrace();
            } catch (JSONException e) {
                this.myProgressDialog.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * Last step of Save: posts the edited card to ws_AddCC. On success it stores the returned
     * CCList, switches back to view mode and rebuilds the spinner.
     */
    private void performAddNewCC() {
        try {
            this.myProgressDialog.show();
            String url = ConstantData.SERVICE_URL + "ws_AddCC";
            CCListData mListData = new CCListData();
            // The same fields as in performEditCard, read again from the form and from mCcListData
            // at the selected position, so the added card carries the edited values.
            mListData.setCardNum(mCcListData.get(spnCardNumber.getSelectedItemPosition()).getCardNum());
            mListData.setCardType(mCcListData.get(spnCardNumber.getSelectedItemPosition()).getCardType());
            mListData.setExpirationDate(listMonth.get(spnMonth.getSelectedItemPosition()) + "/" + listYear.get(spnYear.getSelectedItemPosition()));
            mListData.setID(mCcListData.get(spnCardNumber.getSelectedItemPosition()).getID());
            mListData.setPersonal(radioCorporate.isChecked() ? "N" : "Y");
            mListData.setPostalCode(edtZipcode.getText().toString());
            mListData.setSecurityCode(edtSecurityCode.getText().toString());

            AsyncWebServiceLoader mAsyncWebServiceLoader = new AsyncWebServiceLoader(url, RequestMethod.POST,
                    WebServiceRequestBuilder.getRemoveCCRequest(getActivity(), mListData));
            mAsyncWebServiceLoader.setCallback(new Callbacks() {

                @Override
                public void onResponse(String result) {
                    try {
                        // The progress dialog is dismissed first, so every branch below ends with
                        // it hidden.
                        CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(result);
                        String statusCode, statusMessage;

                        if (jsonObject.getJSONObject("ReturnStatus").has("Code")) {
                            statusCode = jsonObject.getJSONObject("ReturnStatus").getString("Code");
                        } else {
                            statusCode = "";
                        }

                        if (jsonObject.getJSONObject("ReturnStatus").has("Message")) {
                            statusMessage = jsonObject.getJSONObject("ReturnStatus").getString("Message");
                        } else {
                            statusMessage = "";
                        }

                        // As in the other steps, success is a ReturnStatus.Code of "1", compared
                        // ignoring case.
                        if (statusCode.equalsIgnoreCase("1")) {
                            Toast.displayMessage(getActivity(), jsonObject.getJSONObject("ReturnStatus").getString("Message"));
                            CreditCardAddUpdateDeleteFragment.this.strCCList = jsonObject.getString("CCList");
                            CreditCardAddUpdateDeleteFragment.this.prefManager.getPrefs().edit().putString("cclist", CreditCardAddUpdateDeleteFragment.this.strCCList).commit();

                            // Restores the same view-mode buttons as Cancel and disables the
                            // fields again.
                            btnSave.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.INVISIBLE);
                            btnAdd.setVisibility(View.VISIBLE);
                            btnEdit.setVisibility(View.VISIBLE);
                            btnDelete.setVisibility(View.VISIBLE);
                            setEnabledViews(false);

                            // The same parse, mask and adapter sequence as refreshCCList, but
                            // applied to the list the server returned; an empty CCList leaves the
                            // old spinner entries in place.
                            if (!Utils.isEmpty(CreditCardAddUpdateDeleteFragment.this.strCCList)) {
                                try {
                                    JSONArray jsonArray = new JSONArray(CreditCardAddUpdateDeleteFragment.this.strCCList);
                                    CreditCardAddUpdateDeleteFragment.this.mCcListData = new ArrayList<CCListData>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        try {
                                            CCListData mData = new Gson().fromJson(jsonArray.get(i).toString(), CCListData.class);
                                            CreditCardAddUpdateDeleteFragment.this.mCcListData.add(mData);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    CreditCardAddUpdateDeleteFragment.this.listCreditCard = new ArrayList<String>();

                                    for (int i = 0; i < CreditCardAddUpdateDeleteFragment.this.mCcListData.size(); i++) {
                                        if (!Utils.isEmpty(CreditCardAddUpdateDeleteFragment.this.mCcListData.get(i).getCardNum())) {
                                            StringBuffer cardNo = new StringBuffer(
                                                    CreditCardAddUpdateDeleteFragment.this.mCcListData.get(i).getCardNum());
                                            for (int j = 0; j < (cardNo.length() - 4); j++) {
                                                cardNo.setCharAt(j, '*');
                                            }
                                            CreditCardAddUpdateDeleteFragment.this.listCreditCard.add(cardNo.toString());
                                        }
                                    }

                                    CreditCardAddUpdateDeleteFragment.this.spnCardNumber.setAdapter(new ArrayAdapter<String>(getActivity(),
                                            R.layout.row_spinner, CreditCardAddUpdateDeleteFragment.this.listCreditCard));
                                } catch (JsonSyntaxException e) {
                                    CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                                    e.printStackTrace();
                                    Toast.displayError(getActivity(), e.toString());
                                } catch (Exception e) {
                                    CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                                    e.printStackTrace();
                                    Toast.displayError(getActivity(), e.toString());
                                }
                            }
                        } else {
                            // A failed add shows the server's message and leaves the form in edit
                            // mode so the user can retry or cancel.
                            CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                            DialogHelper.popupMessage(getActivity(), "", statusMessage, getString(R.string.ok), null, null, null, true);
                        }
                    } catch (Exception e) {
                        CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                        e.printStackTrace();
                        Toast.displayError(getActivity(), e.toString());
                    }
                }

                @Override
                public void onError(String error) {
                    CreditCardAddUpdateDeleteFragment.this.myProgressDialog.dismiss();
                    Toast.displayError(getActivity(), error);
                }
            });
            mAsyncWebServiceLoader.execute();
        } catch (Exception e) {
            this.myProgressDialog.dismiss();
            e.printStackTrace();
        }
    }
}
