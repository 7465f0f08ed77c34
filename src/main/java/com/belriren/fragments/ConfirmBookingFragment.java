/*
 * Runs the trip confirmation screen: it shows the fare, an optional tip, a promo code field and
 * the payment account, all read from the shared MainActivity.bookingData, and writes the user's
 * choices back into that same object. Tip changes recompute the total locally, while promo codes
 * and the final booking go to the server through the NetworManager singleton. The fragment
 * registers as a listener in onResume and deregisters in onStop and onDestroy, and it tells the
 * replies apart by comparing their id with the stored request ids. Pressing Book Trip with an
 * unverified promo code first runs verification, and the booking request is sent only after the
 * server accepts the code.
 */
package com.belriren.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.data.CustInfoData;
import com.belriren.data.ResDetailData;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.DialogHelper;
import com.belriren.utils.Log;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Handles its own button clicks and receives network replies as a Requestlistener through
 * onSuccess and onError.
 */
public class ConfirmBookingFragment extends Fragment implements View.OnClickListener, Requestlistener
{
    private static final String TAG = ConfirmBookingFragment.class.getSimpleName();

    /**
     * Request code given to PromoCodeListFragment as its target request code and matched again in
     * onActivityResult.
     */
    private static final int DIALOG_PROMO_LIST = 1;

    /**
     * Static, so it outlives this fragment instance: it is set true after a successful booking and
     * false when the user discards the booking.
     */
    public static boolean isBookingDone = false;

    private TextView txtBaseFare                   = null,
                     txtTip                        = null,
                     txtAccount                    = null,
                     txtAmount                     = null;

    private RelativeLayout relPromoCode            = null,
                           relTip                  = null;

    private LinearLayout lnrDivider                = null;

    private EditText edtPromoCode                  = null;

    private ImageView imvBaseFare                  = null;

    private NetworManager networManager             = null;
    private CryptoManager prefManager             = null;

    /**
     * Both ids stay -1 until their request is queued, and onSuccess compares each reply's id
     * against them.
     */
    private int bookACarRequestId           = -1;
    private int verifyPromoCodeRequestId    = -1;

    private CustInfoData custInfoData = null;

    /**
     * Labels for the tip picker, built in onActivityCreated only when the booking allows a tip.
     */
    private String[] arrayTips = null;
    private double tip             = 0d;

    /**
     * Package-visible and never reset, so the picker reopens at the last index that matched the
     * tip.
     */
    int selectedIndex             = 0;

    private String promoCode          = "";

    /**
     * The first flag is set only by a successful verification and cleared when a new code is
     * submitted with the keyboard's Done key; the second marks a booking waiting on that
     * verification.
     */
    private boolean isPromoCodeVerified = false,
                    performBooking              = false;

    /**
     * Total of the base fare plus the tip percentage; verifyPromoCode sends this value.
     */
    private double amount = 0d;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        networManager = NetworManager.getInstance();
        prefManager   = CryptoManager.getInstance(getActivity());
    }

    @Override
    public void onPause() {
        // Clears the shared MainActivity.DISABLE_BACK flag whenever this screen leaves the
        // foreground, and onResume sets it again.
        MainActivity.DISABLE_BACK = false;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with removeListeners in onStop and onDestroy, so the listener is registered only
        // between onResume and onStop.
        networManager.addListener(this);

        MainActivity.DISABLE_BACK = true;
    }

    @Override
    public void onStop() 
    {
        super.onStop();

        networManager.removeListeners(this);
    }

    @Override
    public void onDestroy() 
    {
        networManager.removeListeners(this);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view =  inflater.inflate(R.layout.fragment_confirm_booking, container, false);

        txtBaseFare   = (TextView) view.findViewById(R.id.txtBaseFare);
        txtTip        = (TextView) view.findViewById(R.id.txtTip);
        txtAccount    = (TextView) view.findViewById(R.id.txtAccount);
        txtAmount     = (TextView) view.findViewById(R.id.txtAmount);

        relPromoCode  = (RelativeLayout) view.findViewById(R.id.relPromoCode);
        edtPromoCode  = (EditText) view.findViewById(R.id.edtPromoCode);
        relTip        = (RelativeLayout) view.findViewById(R.id.relTip);

        lnrDivider    = (LinearLayout) view.findViewById(R.id.lnrDivider);

        imvBaseFare   = (ImageView) view.findViewById(R.id.imvBaseFare);

        view.findViewById(R.id.relBaseFare).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.btnBookTrip).setOnClickListener(this);
        view.findViewById(R.id.imvPromo).setOnClickListener(this);
        relTip.setOnClickListener(this);
        txtAccount.setOnClickListener(this);
        imvBaseFare.setOnClickListener(this);

        edtPromoCode.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean eventHandled = false;

                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // A blank field starts no request, but the Done action is still reported as
                    // handled.
                    if(!edtPromoCode.getText().toString().trim().equals(""))
                    {
                        // Clears the verified state before the new request, so a rejected code
                        // cannot count as verified when Book Trip is pressed.
                        isPromoCodeVerified = false;
                        promoCode = edtPromoCode.getText().toString().trim();
                        verifyPromoCode(promoCode);
                    }

                    eventHandled = true;
                }

                return eventHandled;
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Skips all setup unless the fragment is attached, because every step below needs
        // getActivity().
        if(isAdded())
        {
            ((MainActivity) getActivity()).setTitle(R.string.confirm_trip);
            ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_no_arrow);

            // Customer info is kept as JSON in preferences under "custinfo" and parsed with Gson.
            custInfoData = new Gson().fromJson(prefManager.getPrefs().getString("custinfo", ""), CustInfoData.class);

            txtBaseFare.setText("$" + MainActivity.bookingData.getBaseFare());

            if(MainActivity.bookingData.isPromoAllowed())   relPromoCode.setVisibility(View.VISIBLE);
            else                                            relPromoCode.setVisibility(View.GONE);

            // The amount starts as the base fare, with or without a tip; it is also what promo
            // verification sends.
            try
            {
                // A base fare that cannot be parsed leaves amount at 0, so the tip adds nothing.
                amount = Double.parseDouble(MainActivity.bookingData.getBaseFare().trim());
            }
            catch (Exception e){}

            if(MainActivity.bookingData.isTipAllowed())
            {
                relTip.setVisibility(View.VISIBLE);
                lnrDivider.setVisibility(View.VISIBLE);

                tip = MainActivity.bookingData.getTipPercentage();

                txtTip.setText(tip + "%");

                // A tip equal to a preset gives the four presets; any other tip is put first, for
                // example 12.5 gives {"12.5","0","5","10","15"}, so the picker can show it.
                if((tip == 0d) || (tip == 5d) || (tip == 10d) || (tip == 15d))
                    arrayTips = new String[] {"0","5","10","15"};
                else
                    arrayTips = new String[] {tip + "","0","5","10","15"};

                // Example: a base fare of 40 with a 15% tip gives 40 + 6 = 46, shown as $46.00.
                amount += ((amount * tip) / 100d);

                txtAmount.setText("$" + String.format("%.2f", amount));
            }
            else
            {
                relTip.setVisibility(View.GONE);
                lnrDivider.setVisibility(View.GONE);

                // With no tip the raw base fare string is shown as is, without two-decimal
                // formatting.
                txtAmount.setText("$" + MainActivity.bookingData.getBaseFare());
            }

            if(MainActivity.bookingData.isFromCorporateCC())
            {
                // Corporate bookings show the account number, and the view is made unclickable
                // with its drawable removed, so the card-selection screen cannot be opened from
                // here.
                txtAccount.setText(getString(R.string.account) + " " + custInfoData.getAccountNum());

                txtAccount.setClickable(false);
                txtAccount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            else
            {
                if(!Utils.isEmpty(MainActivity.bookingData.getCCNumber()))
                {
                    StringBuffer cardNo = new StringBuffer(MainActivity.bookingData.getCCNumber());

                    // Mask all but the last four digits
                    for(int i = 0;i < cardNo.length() - 4;i++)
                        cardNo.setCharAt(i, '*');

                    txtAccount.setText(cardNo.toString());
                }
            }
        }
    }

    /**
     * Shows a NumberPicker whose values 0 to n-1 index into arrayTips, so the picker value maps
     * straight back to a tip label.
     */
    private void showTipDialog()
    {
        try
        {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tip, null);

            final NumberPicker npkTip = (NumberPicker) view.findViewById(R.id.npkTip);

            // Matches the current tip against the picker labels as numbers, so the label "5"
            // matches a tip of 5.0. With no match selectedIndex keeps its previous value, starting
            // at 0.
            for(int i = 0;i < arrayTips.length;i++)
            {
                // Labels are compared as numbers, so "5" matches a tip of 5.0.
                if(Double.parseDouble(arrayTips[i]) == tip)
                {
                    selectedIndex = i;
                    break;
                }
            }

            // setDisplayedValues needs the min to max range to have as many values as the array
            // has entries, which is why max is length - 1.
            npkTip.setMinValue(0);
            npkTip.setMaxValue(arrayTips.length - 1);
            npkTip.setDisplayedValues(arrayTips);
            npkTip.setWrapSelectorWheel(false);
            npkTip.setValue(selectedIndex);

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

            dialog.setTitle(getString(R.string.select_tip));
            dialog.setView(view);
            dialog.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    tip = Double.parseDouble(arrayTips[npkTip.getValue()]);

                    // The tip is written back to the shared booking data so that the later booking
                    // request carries it.
                    MainActivity.bookingData.setTipPercentage(tip);

                    txtTip.setText(tip + "%");

                    amount = 0d;

                    try
                    {
                        amount = Double.parseDouble(MainActivity.bookingData.getBaseFare().trim());
                    }
                    catch (Exception e){}

                    // This recomputes the total from the base fare with the new tip only, so any
                    // promo-adjusted price shown earlier is replaced. The field amount, which is
                    // sent with promo verification, becomes this new total.
                    amount += ((tip * amount) / 100d);
                    txtAmount.setText("$" + String.format("%.2f", amount));
                }
            });

            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                }
            });


            dialog.show();
        }
        catch (Exception e)
        {
            // Any failure while building the dialog is only printed, and no dialog appears.
            e.printStackTrace();
        }
    }

    /**
     * Renders the booking description HTML in a WebView inside a dark-themed dialog, with an OK
     * button that only closes it.
     */
    private void displayDescriptionDialog(String html)
    {
        WebView mWebView = new WebView(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_Dialog_Drak);
        builder.setView(mWebView);

        // Colour 0 is fully transparent, so the dialog theme's background shows behind the HTML.
        mWebView.setBackgroundColor(0);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The HTML is loaded as inline UTF-8 data with a null base URL, so there is no page
        // address for relative links to resolve against.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == DIALOG_PROMO_LIST)
        {
            if(resultCode == getActivity().RESULT_OK)
            {
                // The chosen code replaces the current one, is stored in the booking data and
                // shown in the field, and is then verified straight away.
                promoCode = data.getStringExtra("promoCode");

                MainActivity.bookingData.setPromoCode(promoCode);

                edtPromoCode.setText(promoCode);

                verifyPromoCode(promoCode);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btnCancel:

                // Asks for confirmation. Yes resets the shared booking to a fresh ResDetailData,
                // starts MainActivity again and finishes the current activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.discard_booking);
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        isBookingDone = false;

                        MainActivity.bookingData = new ResDetailData();

                        startActivity(new Intent(getActivity(), MainActivity.class));
                        getActivity().finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();

                break;

            case R.id.relTip:

                showTipDialog();

                break;

            case R.id.imvBaseFare:

                displayDescriptionDialog(MainActivity.bookingData.getDescription());

                break;

            case R.id.txtAccount:

                // The "from" argument tells the card selector which screen opened it. The top
                // back-stack entry is popped before the container is replaced, and the replacement
                // is not added to the back stack.
                Bundle bundle = new Bundle();
                bundle.putString("from", "confirmbooking");

                Fragment fragment = new CreditCardSelectPersonalFragment();
                fragment.setArguments(bundle);

                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
                fm.beginTransaction().replace(R.id.fragmentContainer, fragment).commit();

                break;

            case R.id.imvPromo:

                bundle = new Bundle();
                bundle.putString("from", "confirmBooking");

                fragment = new PromoCodeListFragment();
                fragment.setArguments(bundle);
                // Sets this fragment as the target so the chosen code can come back through
                // onActivityResult. The transaction is added to the back stack, so Back returns
                // here.
                fragment.setTargetFragment(this, DIALOG_PROMO_LIST);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.enter, R.anim.exit, 0, 0)
                        .replace(R.id.fragmentContainer, fragment)
                        .addToBackStack(null)
                        .commit();

                break;

            case R.id.btnBookTrip:

                // A non-empty code that has not been verified is sent for verification first, and
                // performBooking makes onSuccess book once it is accepted. An empty field or an
                // already verified code books directly.
                if(!isPromoCodeVerified && !edtPromoCode.getText().toString().trim().equals(""))
                {
                    performBooking = true;

                    promoCode = edtPromoCode.getText().toString().trim();

                    verifyPromoCode(promoCode);
                }
                else
                    bookACar();

                break;
        }
    }

    private void bookACar()
    {
        networManager.setProgressVisible(true);

        // Keeps the returned id so onSuccess can tell the booking reply from a promo reply.
        bookACarRequestId = networManager.addRequest(WebServiceRequestBuilder.getBookACarRequest(getActivity(), MainActivity.bookingData), RequestMethod.POST, getActivity(), "ws_BookACar");
    }

    private void verifyPromoCode(String promoCode)
    {
        networManager.setProgressVisible(true);

        // The current amount (base fare plus the chosen tip) is sent so the server can price the
        // promo against it.
        verifyPromoCodeRequestId = networManager.addRequest(WebServiceRequestBuilder.getVerifyPromoCodeRequest(getActivity(), MainActivity.bookingData, promoCode, amount), RequestMethod.POST, getActivity(), "ws_VerifyPromoCode");
    }

    @Override
    public void onSuccess(int id, String response)
    {
        try
        {
            // Replies are handled only while the fragment is attached and the body is non-empty;
            // otherwise an invalid-response toast is shown.
            if(isAdded() && !Utils.isEmpty(response))
            {
                if(id == bookACarRequestId)
                {
                    JSONObject jObjResponse = new JSONObject(response);

                    JSONObject jObjStatus = jObjResponse.getJSONObject("ReturnStatus");

                    // A ReturnStatus Code of 1 means success; any other code shows the server's
                    // Message in a popup.
                    if(jObjStatus.getInt("Code") == 1)
                    {
                        MainActivity.bookingData.setResNum(jObjResponse.getString("ResNum"));

                        // Adds one to the upcoming-trips badge count stored in preferences,
                        // starting from 0 if none is stored.
                        int count = prefManager.getPrefs().getInt("upcoming_trips_badge_count", 0);
                        count = count + 1;
                        prefManager.getPrefs().edit().putInt("upcoming_trips_badge_count", count).commit();

                        isBookingDone = true;

                        // Pops the current back-stack entry, then shows BookingCompletedFragment
                        // on a new back-stack entry.
                        getActivity().getSupportFragmentManager().popBackStack();;

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new BookingCompletedFragment()).addToBackStack(null).commit();
                    }
                    else
                        DialogHelper.popupMessage(getActivity(), "", jObjStatus.getString("Message"), getString(R.string.ok), null, null, null, true);
                }
                else if(id == verifyPromoCodeRequestId)
                {
                    JSONObject jObjResponse = new JSONObject(response);

                    JSONObject jObjStatus = jObjResponse.getJSONObject("ReturnStatus");

                    if(jObjStatus.getInt("Code") == 1)
                    {
                        isPromoCodeVerified = true;

                        edtPromoCode.setText(promoCode);

                        // Only the label shows the server's AdjustedPrice; the amount field keeps
                        // the base-plus-tip total.
                        txtAmount.setText("$" + String.format("%.2f", jObjResponse.getDouble("AdjustedPrice")));

                        MainActivity.bookingData.setPromoCode(edtPromoCode.getText().toString().trim());

                        Toast.displayMessage(getActivity(), jObjStatus.getString("Message"));

                        // A booking requested from Book Trip goes ahead only after this successful
                        // verification, and the flag is cleared once the booking request is
                        // queued.
                        if(performBooking)
                        {
                            bookACar();

                            performBooking = false;
                        }
                    }
                    else
                        DialogHelper.popupMessage(getActivity(), "", jObjStatus.getString("Message"), getString(R.string.ok), null, null, null, true);
                }
            }
            else
                Toast.displayMessage(getActivity(), R.string.invalid_response);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            // JSON errors, such as a missing ReturnStatus, ResNum or AdjustedPrice, end here and
            // are logged and shown as an error toast.
            Toast.displayError(getActivity(), e.toString());
        }
    }

    @Override
    public void onError(int id, String message)
    {
        // Network errors are shown only while the fragment is attached, since a detached fragment
        // has no activity to show a toast in.
        if(isAdded()) Toast.displayError(getActivity(), message);
    }
}
