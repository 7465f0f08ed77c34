/*
 * Shows the customer's favorite addresses from preferences and lets the user rename, unfavorite or
 * delete them through web service calls. On start it loads the list on a background thread, then
 * binds an adapter on the UI thread. Before loading, it splits the cached customer info into
 * recent and favorite arrays if no recent list is stored. Row taps, long presses and the adapter's
 * icon buttons record the row in clickedIndex and open a dialog that sends a request through
 * NetworManager, keeping the returned id. onSuccess matches that id, updates the visible list,
 * then fetches the addresses again and rewrites both stored arrays.
 */
package com.belriren.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.adapters.MyFavLocationAdapter;
import com.belriren.data.CustomerAddressesData;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.DialogHelper;
import com.belriren.utils.Log;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;
import com.belriren.views.MyProgressDialog;
import com.google.gson.Gson;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavLocationFragment extends Fragment implements View.OnClickListener, Requestlistener {

    private static final String TAG = MyFavLocationFragment.class.getName();
    private ListView listView = null;
    private Button btnEdit = null;
    private ArrayList<CustomerAddressesData> listFavorite = null;
    private MyFavLocationAdapter adapter = null;
    private NetworManager networManager = null;
    private CryptoManager cryptoManager = null;
    /**
     * Each id holds the value NetworManager.addRequest returned for the last request of that kind,
     * so onSuccess can tell responses apart; each stays -1 until its first request is sent.
     */
    private int updateFavRequestId = -1, deleteFavRequestId = -1, getAddressRequestId = -1, favoriteAddressRequestId = -1;
    private MyProgressDialog progressDialog = null;
    /**
     * Row of the last tap, long press or icon click, read later in onSuccess. Handling a response
     * relies on it still naming the row that started the request.
     */
    private int clickedIndex = 0;
    /**
     * Trimmed nick name from the last accepted dialog, kept so onSuccess can copy it onto the list
     * entry once the server confirms.
     */
    private String nickName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networManager = NetworManager.getInstance();
        cryptoManager = CryptoManager.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing in onStop means this fragment is on NetworManager's
        // listener list only while it is between resume and stop.
        networManager.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        networManager.removeListeners(this);
    }

    @Override
    public void onDestroy() {
        // Removed again in case onStop was not reached before destruction.
        networManager.removeListeners(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_fav_location, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        btnEdit = (Button) view.findViewById(R.id.btnEdit);
        // The tag, not the button text, carries the edit/done state that onClick toggles, so it
        // must be set before any click.
        btnEdit.setTag("edit");
        ((TextView) view.findViewById(R.id.txtHeader)).setText(getString(R.string.menu_my_fav_lacations).toUpperCase(Locale.getDefault()));
        btnEdit.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickedIndex = position;
                // Passes the list entry itself, so the dialog's setNickName changes the object
                // shown in the adapter.
                displayNickNameDialog(listFavorite.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                clickedIndex = position;
                // A long press always takes the permanent-delete path, the same as the adapter's
                // delete icon.
                deleteAddress(position, true);
                return true;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast fails if the host is not a MainActivity; the exception is logged to Mint and
        // the list still loads below.
        try {
            ((MainActivity) getActivity()).setTitle("");
            ((MainActivity) getActivity()).setBottomBarVisibility(true);
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
        if (isAdded())
            getFavoriteList();
    }

    /**
     * Data path: optional seeding from custinfo, then parsing favorite_addresses into
     * listFavorite, then adapter binding on the UI thread; the progress dialog is dismissed in
     * finally whatever happens.
     */
    private void getFavoriteList() {
        displayProgressDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Checked on the worker thread because the fragment may be detached between
                // start() and run().
                if (!isAdded()) {
                    return;
                }
                try {
                    // Seeding runs only when Utils.isEmpty reports no stored recentaddresses; once
                    // any value, even an empty array, has been written, the cached custinfo is not
                    // split again.
                    if (Utils.isEmpty(cryptoManager.getPrefs().getString("recentaddresses", null))) {
                        String str = cryptoManager.getPrefs().getString("custinfo", null);
                        if (!Utils.isEmpty(str)) {
                            JSONObject jObj = new JSONObject(str);
                            if (jObj.has("CustomerAddresses") && jObj.getJSONArray("CustomerAddresses").length() > 0)
                                getRecentAndFavList(jObj.getJSONArray("CustomerAddresses"));
                        }
                    }
                    // A fresh list is built on every load, so an empty or missing
                    // favorite_addresses string leaves an empty list and an empty ListView.
                    listFavorite = new ArrayList<CustomerAddressesData>();
                    String strFav = cryptoManager.getPrefs().getString("favorite_addresses", null);
                    if (!Utils.isEmpty(strFav)) {
                        JSONArray jArray = new JSONArray(strFav);
                        if (jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                // Each JSON object is turned back into a string and mapped by Gson
                                // onto CustomerAddressesData field by field.
                                listFavorite.add(new Gson().fromJson(jArray.getJSONObject(i).toString(), CustomerAddressesData.class));
                            }
                        }
                    }
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Re-checked because the fragment can be removed while the posted
                            // Runnable waits on the UI thread.
                            if (isAdded()) {
                                adapter = new MyFavLocationAdapter(getActivity(), listFavorite, onMyButtonClickListner);
                                listView.setAdapter(adapter);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Mint.logException(e);
                    Toast.displayError(getActivity(), TAG + " : " + e.toString());
                } finally {
                    dismissProgressDialogOnUIThread();
                }

            }
        }).start();
    }

    /**
     * Splits addresses by the isFavorite flag, compared without case. For example, entries flagged
     * "Y", "n" and one with no flag give one favorite and two recent entries. Both arrays are
     * rewritten together.
     */
    private void getRecentAndFavList(JSONArray jArray) {
        try {
            JSONArray jArrayRecent = new JSONArray();
            JSONArray jArrayFav = new JSONArray();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObjData = jArray.getJSONObject(i);
                if (jObjData.has("isFavorite") && jObjData.getString("isFavorite").equalsIgnoreCase("Y")) {
                    jArrayFav.put(jObjData);
                } else {
                    jArrayRecent.put(jObjData);
                }
            }
            SharedPreferences.Editor editor = cryptoManager.getPrefs().edit();
            editor.putString("recentaddresses", jArrayRecent.toString());
            editor.putString("favorite_addresses", jArrayFav.toString());
            // commit() writes synchronously, so getFavoriteList, which reads favorite_addresses
            // right after seeding on the same thread, sees the new value.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isDelete chooses both the confirmation text and the call: true sends
     * ws_RemoveCustomerAddress, false sends ws_SetCustomerAddress with the favorite flag set to N.
     */
    private void deleteAddress(final int position, final boolean isDelete) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (isDelete)
            builder.setMessage(R.string.confirm_unfavorite_permanently);
        else
            builder.setMessage(R.string.confirm_unfavorite);

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isDelete)
                    deleteFavoriteRequest(listFavorite.get(position));
                else
                    updateFavoriteRequest(listFavorite.get(position));
            }
        });
        // The empty handler gives the dialog a No button; AlertDialog dismisses itself on the
        // click.
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Receives clicks from the adapter's per-row icons: the favorite icon unfavorites, the delete
     * icon deletes permanently, and any other view is ignored.
     */
    MyFavLocationAdapter.OnMyButtonClickListner onMyButtonClickListner = new MyFavLocationAdapter.OnMyButtonClickListner() {

        @Override
        public void onButtonClick(View view, int position) {
            if (view.getId() == R.id.imvFav) {
                clickedIndex = position;
                deleteAddress(position, false);
            } else if (view.getId() == R.id.imvDelete) {
                clickedIndex = position;
                deleteAddress(position, true);
            }
        }
    };

    private void displayNickNameDialog(final CustomerAddressesData addressesData) {
        try {

            // Reuses the forgot-password layout; its edtEmail field is retyped as plain text and
            // used for the nick name.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_forgot_password, null);
            ((TextView) view.findViewById(R.id.txtTitle)).setText(R.string.enter_nick_name);
            final EditText edtNickName = (EditText) view.findViewById(R.id.edtEmail);
            edtNickName.setInputType(InputType.TYPE_CLASS_TEXT);
            edtNickName.setHint(R.string.nick_name);
            edtNickName.setText(addressesData.getNickName());
            // Places the cursor after the existing nick name so typing appends to it.
            edtNickName.setSelection(addressesData.getNickName().length());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            // The empty listeners are needed so the buttons exist; getButton returns null for a
            // button that was never set, and these handlers are replaced once the dialog is shown.
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            // Buttons are rebound after show() so an empty nick name keeps the dialog open
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (edtNickName.getText().toString().trim().equals("")) {
                        Toast.displayMessage(getActivity(), R.string.enter_nick_name);
                    } else {
                        // The nick name is saved on the fragment and on the entry before sending,
                        // so onSuccess can write the same value back to the row at clickedIndex.
                        MyFavLocationFragment myFavLocationFragment = MyFavLocationFragment.this;
                        myFavLocationFragment.nickName = edtNickName.getText().toString().trim();
                        addressesData.setNickName(MyFavLocationFragment.this.nickName);
                        addFavoriteRequest(addressesData);
                        dialog.dismiss();
                    }
                }
            });

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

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

    /**
     * This method is used to display loading dialog
     */
    protected void displayProgressDialog() {
        try {
            // Only builds the dialog and keeps it in progressDialog; the dismiss methods below act
            // on it only when isShowing() reports true.
            progressDialog = new MyProgressDialog(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to dismiss loading dialog
     */
    protected void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to dismiss loading dialog of UI Thread
     */
    protected void dismissProgressDialogOnUIThread() {
        // Returns without posting when the fragment is detached, since getActivity() would give no
        // activity to run on.
        if (!isAdded() || getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * An address with an empty AddressID is sent with "0" in its place; the entry is changed in
     * place, so the list keeps that value.
     */
    private void addFavoriteRequest(CustomerAddressesData addressesData) {
        if (Utils.isEmpty(addressesData.getAddressID()))
            addressesData.setAddressID("0");
        // Every request method turns NetworManager's progress display on before queuing, and each
        // passes the activity and a service name with the built request.
        networManager.setProgressVisible(true);
        favoriteAddressRequestId = networManager.addRequest(WebServiceRequestBuilder.getFavoriteAddressRequest(getActivity(), addressesData), RequestMethod.POST,
                getActivity(), "ws_SetCustomerAddress");
    }

    private void updateFavoriteRequest(CustomerAddressesData addressesData) {
        addressesData.setFavorite("N");
        networManager.setProgressVisible(true);
        updateFavRequestId = networManager.addRequest(WebServiceRequestBuilder.getFavoriteAddressRequest(getActivity(), addressesData), RequestMethod.POST,
                getActivity(), "ws_SetCustomerAddress");
    }

    /**
     * Sets the favorite flag to N before sending, exactly as updateFavoriteRequest does, but
     * targets ws_RemoveCustomerAddress and stores its id separately.
     */
    private void deleteFavoriteRequest(CustomerAddressesData addressesData) {
        addressesData.setFavorite("N");
        networManager.setProgressVisible(true);
        deleteFavRequestId = networManager.addRequest(WebServiceRequestBuilder.getFavoriteAddressRequest(getActivity(), addressesData), RequestMethod.POST,
                getActivity(), "ws_RemoveCustomerAddress");
    }

    /**
     * Sent only after a successful update, delete or rename, so the stored recent and favorite
     * arrays match the server.
     */
    private void getAddressRequest() {
        networManager.setProgressVisible(true);
        getAddressRequestId = networManager.addRequest(WebServiceRequestBuilder.getAddressRequest(getActivity()), RequestMethod.POST, getActivity(),
                "ws_GetCustomerAddresses");
    }

    @Override
    public void onSuccess(int id, String response) {
        try {
            // A response that arrives after the fragment is detached, or is empty, falls to the
            // invalid-response message instead of being parsed.
            if (isAdded() && !Utils.isEmpty(response)) {
                // Unfavorite and delete responses carry Code and Message at the top level and are
                // handled the same way. For example, deleting row 2 sets clickedIndex to 2; a Code
                // of 1 removes that row, refreshes the adapter and re-fetches the addresses.
                if (id == updateFavRequestId || id == deleteFavRequestId) {
                    JSONObject jObjResponse = new JSONObject(response);
                    if (jObjResponse.getInt("Code") == 1) {
                        listFavorite.remove(clickedIndex);
                        adapter.notifyDataSetChanged();
                        getAddressRequest();
                    } else {
                        DialogHelper.popupMessage(getActivity(), "", jObjResponse.getString("Message"), getString(R.string.ok), null, null, null, true);
                    }
                } else if (id == getAddressRequestId) {
                    JSONObject jObjResponse = new JSONObject(response);
                    // The address list response nests its status under ReturnStatus and carries
                    // the full CustomerAddresses array, which replaces both stored arrays.
                    if (jObjResponse.getJSONObject("ReturnStatus").getInt("Code") == 1) {
                        getRecentAndFavList(jObjResponse.getJSONArray("CustomerAddresses"));
                        Toast.displayMessage(getActivity(), R.string.removed_successfully);
                    } else {
                        DialogHelper.popupMessage(getActivity(), "", jObjResponse.getJSONObject("ReturnStatus").getString(
                                "Message"), getString(R.string.ok), null, null, null, true);
                    }
                } else if (id == favoriteAddressRequestId) {
                    JSONObject jObjResponse = new JSONObject(response);
                    if (jObjResponse.getInt("Code") == 1) {
                        // On success the confirmed nick name is applied to the row at
                        // clickedIndex, then the address list is fetched again.
                        listFavorite.get(clickedIndex).setNickName(nickName);
                        adapter.notifyDataSetChanged();
                        getAddressRequest();
                    } else {
                        DialogHelper.popupMessage(getActivity(), "", jObjResponse.getString("Message"), getString(R.string.ok), null,
                                null, null, true);
                    }
                }
            } else {
                Toast.displayMessage(getActivity(), R.string.invalid_response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            // A parsing failure, such as a missing Code field, ends here and shows the exception
            // text.
            Toast.displayError(getActivity(), e.toString());
        }
    }

    @Override
    public void onError(int id, String message) {
        // Network errors are shown only while attached, whatever the request id.
        if (isAdded())
            Toast.displayError(getActivity(), message);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnEdit:

            // Only the button's label and tag change here; the edit/done state affects no other
            // behavior in this class.
            if (v.getTag().toString().equalsIgnoreCase("edit")) {
                btnEdit.setText(R.string.done_caps);
                btnEdit.setTag("done");
            } else {
                btnEdit.setText(R.string.edit);
                btnEdit.setTag("edit");
            }

            break;

        default:
            break;
        }
    }

}
