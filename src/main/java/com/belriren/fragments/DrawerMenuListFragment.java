/*
 * Builds the navigation drawer's menu and turns a tapped row into a screen change.
 * onActivityCreated reads the stored customer record from the preferences wrapper, adds the promo
 * code row only for customer type "1", and records that choice in isCorpUser. onListItemClick uses
 * that flag to pick openScreenCorporateUser or openScreenNormalUser, which map the row position to
 * a fragment placed in the activity's fragmentContainer. Leaving a booking that has an address
 * entered first asks the user to continue or discard, and discarding resets the shared booking
 * held on MainActivity. Sign out is confirmed by a dialog, clears stored user entries and finishes
 * the activity.
 */
package com.belriren.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.data.CustInfoData;
import com.belriren.data.MenuData;
import com.belriren.data.ResDetailData;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.Utils;
import com.google.gson.Gson;
import com.splunk.mint.Mint;

/**
 * Navigation drawer menu. Corporate users get no promo code entry, so the
 * positions after "my favourite locations" differ between the two user types.
 */
public class DrawerMenuListFragment extends ListFragment {

    /**
     * Set in onCreate, which the fragment lifecycle runs before onActivityCreated reads the
     * customer record from it and before any row can be tapped to reach signOut.
     */
    private CryptoManager prefManager = null;
    /**
     * Starts true and becomes false only when onActivityCreated sees customer type "1". It selects
     * the position table in onListItemClick, because the corporate list has 12 rows with sign out
     * at 11, while the other list has 13 rows with sign out at 12.
     */
    private boolean isCorpUser = true;

    /**
     * Empty public constructor, as the framework needs one to recreate the fragment after the
     * activity is rebuilt.
     */
    public DrawerMenuListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This keeps the preferences wrapper that the menu is built from and that signOut clears.
        prefManager = CryptoManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the list layout without attaching it (false), because the fragment manager adds
        // the returned view to the container itself.
        return inflater.inflate(R.layout.drawer_menu_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Gson gson = new Gson();
        // The stored customer record is JSON under the custinfo key; only its customer type is
        // used below, to decide which rows the menu gets.
        CustInfoData custInfoData = gson.fromJson(prefManager.getPrefs().getString("custinfo", ""), CustInfoData.class);


        // Rows are added in display order, so the index of each add call is exactly the position
        // that the openScreen switches match on; adding, removing or reordering a row here means
        // changing both switches and the sign out positions in onListItemClick.
        MenuAdapter adapter = new MenuAdapter(getActivity());
        adapter.add(new MenuData(R.drawable.icon_car, getString(R.string.menu_book_a_car)));
        adapter.add(new MenuData(R.drawable.icon_my_profile, getString(R.string.menu_my_profile)));
        adapter.add(new MenuData(R.drawable.icon_credit_card, getString(R.string.menu_credit_card)));
        adapter.add(new MenuData(R.drawable.icon_my_upcoming_tips, getString(R.string.menu_my_upcoming_trips)));
        adapter.add(new MenuData(R.drawable.icon_my_history, getString(R.string.menu_my_history)));
        adapter.add(new MenuData(R.drawable.icon_my_fav_loc, getString(R.string.menu_my_fav_lacations)));

        // Type "1" is treated as the non-corporate user: the promo code row takes position 6 and
        // shifts support through sign out down by one. Example: support is position 6 for a
        // corporate user but 7 here, and sign out moves from 11 to 12.
        if (custInfoData.getCustomerType().equals("1")) {
            adapter.add(new MenuData(R.drawable.icon_promo_code, getString(R.string.menu_promo_codes)));
            isCorpUser = false;
        }

        // These six rows follow the optional promo row, so with it the list ends at position 12
        // and without it at position 11.
        adapter.add(new MenuData(R.drawable.icon_suport, getString(R.string.menu_support)));
        adapter.add(new MenuData(R.drawable.icon_about_us, getString(R.string.menu_about_us)));
        adapter.add(new MenuData(R.drawable.icon_faq, getString(R.string.menu_faq)));
        adapter.add(new MenuData(R.drawable.icon_terms_cond, getString(R.string.menu_terms_conditions)));
        adapter.add(new MenuData(R.drawable.icon_info, getString(R.string.menu_app_info)));
        adapter.add(new MenuData(R.drawable.icon_sign_out, getString(R.string.menu_sign_out)));
        // Hands the filled adapter to the ListFragment, whose list then shows one row per MenuData
        // through MenuAdapter.getView.
        setListAdapter(adapter);
    }


    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        // The check below reads the static booking held by MainActivity, so addresses typed on the
        // booking screen count here. Example: a corporate user with a pickup address who taps
        // position 4 gets the dialog; tapping 0 or 11 navigates at once.
        super.onListItemClick(l, v, position, id);

        // Warn the user about leaving the booking only when a pickup or drop-off
        // address has been entered and the selected menu position is neither
        // zero nor the 'sign out' one.
        if (    position != 0
                &&
                (   !Utils.isEmpty(MainActivity.bookingData.getPickupLocation().getFullAddress()) ||
                    !Utils.isEmpty(MainActivity.bookingData.getDropOffLocation().getFullAddress())
                )
                &&
                    ((isCorpUser && position != 11) ||
                    (!isCorpUser && position != 12))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.exiting_booking);
            // Continue keeps the booking and only calls the activity's toggle; no screen is opened
            // and the booking data stay as they are.
            builder.setPositiveButton(getString(R.string.continue_small), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainActivity) getActivity()).toggle();
                }
            });
            // Discard clears the booking state before navigating, so the chosen screen is opened
            // with nothing left over from the abandoned booking.
            builder.setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Resets the static flag on ConfirmBookingFragment together with the booking
                    // object replaced on the next line, so both pieces of shared booking state are
                    // cleared at once.
                    ConfirmBookingFragment.isBookingDone = false;

                    // Replaces the shared booking object with a new one, dropping the pickup and
                    // drop-off entered so far.
                    MainActivity.bookingData = new ResDetailData();

                    // Uses the position captured from the tap when the button is pressed later,
                    // which is why the parameter is declared final.
                    if (isCorpUser)
                        openScreenCorporateUser(position);
                    else
                        openScreenNormalUser(position);

                }
            });
            // show returns at once; navigation, if any, happens later inside the button handlers
            // rather than here.
            builder.show();

        } else {
            // No address entered, position 0, or the sign out row for this user type: navigate
            // straight away with the matching table.
            if (isCorpUser)
                openScreenCorporateUser(position);
            else
                openScreenNormalUser(position);
        }
    }


    /**
     * Maps a corporate user's row position, 0 to 11, to a screen. Each navigation case sets the
     * activity's screenName, enables the action bar home button with the back icon, and replaces
     * whatever is in fragmentContainer with a new fragment. Position 11 only shows the sign out
     * dialog. Any other value changes nothing but still reaches the toggle at the end.
     */
    public void openScreenCorporateUser(int position) {
        switch (position) {
            case 0:

                ((MainActivity) getActivity()).screenName = getString(R.string.menu_book_a_car);
                // Action bar changes are wrapped so that an exception there is printed and
                // reported through Mint without stopping the fragment swap that follows.
                try {
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mint.logException(e);
                }
                // replace removes the fragment currently in the container and adds the new one; no
                // back stack entry is added, so back does not return to the previous screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        new BookingFragment()).commit();
                break;

            case 1:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_my_profile);
                try {
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mint.logException(e);
                }
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        new MyProfileMainFragment()).commit();

                break;
            case 2:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_credit_card);

                try {
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mint.logException(e);
                }
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        new CreditCardAddUpdateDeleteFragment()).commit();

                break;

            case 3:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_my_upcoming_trips);

                try {
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mint.logException(e);
                }
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        new MyUpcomingTripsFragment()).commit();

                break;
            case 4:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_my_history);

                try {
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mint.logException(e);
                }
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        new MyHistoryFragment()).commit();

                break;
            case 5:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_my_fav_lacations);

                try {
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mint.logException(e);
                }
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        new MyFavLocationFragment()).commit();

                break;
            // Support, about, FAQ and terms all open ViewHtmlFragment and differ only in the
            // screenName string put into the fragment's arguments bundle.
            case 6:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_support);

                Bundle bundle = new Bundle();
                bundle.putString("screenName", "support");
                ViewHtmlFragment supportScreen = new ViewHtmlFragment();
                // Arguments are set before the transaction commits, so the fragment has them when
                // it is attached.
                supportScreen.setArguments(bundle);

                try {
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mint.logException(e);
                }
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        supportScreen).commit();

                break;
            case 7:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_about_us);
                Bundle aboutBundle = new Bundle();
                aboutBundle.putString("screenName", "about");
                ViewHtmlFragment aboutScreen = new ViewHtmlFragment();
                aboutScreen.setArguments(aboutBundle);

                try {
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mint.logException(e);
                }
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        aboutScreen).commit();

                break;
            case 8:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_faq);
                Bundle faqBundle = new Bundle();
                faqBundle.putString("screenName", "faq");
                ViewHtmlFragment faqScreen = new ViewHtmlFragment();
                faqScreen.setArguments(faqBundle);

                try {
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mint.logException(e);
                }
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        faqScreen).commit();

                break;
            case 9:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_terms_conditions);
                Bundle termsBundle = new Bundle();
                termsBundle.putString("screenName", "terms");

                ViewHtmlFragment termsScreen = new ViewHtmlFragment();
                termsScreen.setArguments(termsBundle);

                try {
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mint.logException(e);
                }

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        termsScreen).commit();

                break;
            case 10:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_app_info);

                try {
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                    ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mint.logException(e);
                }
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        new AppInfoFragment()).commit();

                break;
            // Sign out only opens the confirmation dialog; the toggle after the switch still runs
            // while that dialog is showing.
            case 11:
                signOut();
                break;


            // Positions outside 0 to 11 fall through to the toggle after the switch, which runs
            // for every position.
            default:
                break;
        }

        ((MainActivity) getActivity()).toggle();
    }


    /**
     * Same mapping for the 13-row list of a type "1" user: positions 0 to 5 match the corporate
     * ones, 6 opens the promo code list, and 7 to 12 are the corporate 6 to 11 moved down by one.
     * Unlike the corporate version it leaves the action bar's home button and indicator untouched.
     */
    public void openScreenNormalUser(int position) {
        switch (position) {
            case 0:

                ((MainActivity) getActivity()).screenName = getString(R.string.menu_book_a_car);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        new BookingFragment()).commit();
                break;

            case 1:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_my_profile);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        new MyProfileMainFragment()).commit();

                break;
            case 2:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_credit_card);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        new CreditCardAddUpdateDeleteFragment()).commit();

                break;

            case 3:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_my_upcoming_trips);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        new MyUpcomingTripsFragment()).commit();

                break;
            case 4:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_my_history);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        new MyHistoryFragment()).commit();

                break;
            case 5:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_my_fav_lacations);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        new MyFavLocationFragment()).commit();

                break;
            case 6:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_promo_codes);

                // PromoCodeListFragment receives the value menu under the key from as its only
                // argument.
                Bundle promocodeBundle = new Bundle();
                promocodeBundle.putString("from", "menu");

                PromoCodeListFragment psFragment = new PromoCodeListFragment();
                psFragment.setArguments(promocodeBundle);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        psFragment).commit();

                break;
            case 7:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_support);

                Bundle bundle = new Bundle();
                bundle.putString("screenName", "support");
                ViewHtmlFragment supportScreen = new ViewHtmlFragment();
                supportScreen.setArguments(bundle);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        supportScreen).commit();

                break;
            case 8:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_about_us);
                Bundle aboutBundle = new Bundle();
                aboutBundle.putString("screenName", "about");
                ViewHtmlFragment aboutScreen = new ViewHtmlFragment();
                aboutScreen.setArguments(aboutBundle);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        aboutScreen).commit();

                break;
            case 9:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_faq);
                Bundle faqBundle = new Bundle();
                faqBundle.putString("screenName", "faq");
                ViewHtmlFragment faqScreen = new ViewHtmlFragment();
                faqScreen.setArguments(faqBundle);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        faqScreen).commit();

                break;
            case 10:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_terms_conditions);
                Bundle termsBundle = new Bundle();
                termsBundle.putString("screenName", "terms");

                ViewHtmlFragment termsScreen = new ViewHtmlFragment();
                termsScreen.setArguments(termsBundle);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        termsScreen).commit();

                break;
            case 11:
                ((MainActivity) getActivity()).screenName = getString(R.string.menu_app_info);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                        new AppInfoFragment()).commit();

                break;
            // Sign out sits at 12 here because the promo row adds one position before it.
            case 12:
                signOut();
                break;


            default:
                break;
        }

        ((MainActivity) getActivity()).toggle();
    }

    /**
     * Method for sign out the user.
     */
    private void signOut() {
        // Nothing changes until the user confirms; the No button has an empty handler, so
        // cancelling just closes the dialog and keeps the user signed in.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.confirm_signout);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The shared booking is reset first so no entered addresses remain in the static
                // MainActivity field once the user is signed out.
                MainActivity.bookingData = new ResDetailData();

                // Writing null for a key removes it, so the custinfo, cclist, recentaddresses,
                // favorite_addresses and promo_list entries are all dropped from the preferences
                // wrapper in one edit.
                SharedPreferences.Editor edit = prefManager.getPrefs().edit();
                edit.putString("custinfo", null);
                edit.putString("cclist", null);
                edit.putString("recentaddresses", null);
                edit.putString("favorite_addresses", null);
                edit.putString("promo_list", null);
                // commit writes synchronously, so the entries are removed before the activity is
                // finished on the next line.
                edit.commit();

                // Finishes the hosting activity, which also takes this drawer fragment down with
                // it.
                getActivity().finish();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Adapter showing the icon and name of each drawer menu entry.
     */
    public class MenuAdapter extends ArrayAdapter<MenuData> {

        public MenuAdapter(Context context) {
            // Resource id 0 is passed because getView is overridden below and inflates its own row
            // layout instead of relying on ArrayAdapter's default view.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; both the text and the icon are set on every call, so
            // nothing from the row's earlier item remains visible.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_drawer_menu_list, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.txtName);
            // getItem returns the MenuData added at this position in onActivityCreated, so the row
            // order on screen equals the add order there.
            title.setText(getItem(position).getName());
            ImageView icon = (ImageView) convertView.findViewById(R.id.imvIcon);
            icon.setImageResource(getItem(position).getImageId());
            return convertView;
        }
    }

}
