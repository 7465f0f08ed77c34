/*
 * The first registration screen, where the user chooses between registering with an existing
 * account and registering as a new user, or opens the contact screen. Yes and No each open a
 * RegistrationFragment whose "existingAccount" argument is 1 or 0; this screen never passes 2.
 * Both are added on top of this screen with a back-stack entry, so back returns here.
 */
package com.belriren.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belriren.R;

public class RegistrationOptionFragment extends Fragment implements OnClickListener {
    private static final String TAG = RegistrationOptionFragment.class.getName();

    private TextView txtPleaseContactUs = null;
    private TextView txtExistingAccount = null;
    private TextView txtOpeningCorporateAccount = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_option, container, false);
        txtExistingAccount = (TextView) view.findViewById(R.id.txtExistingAccount);
        txtPleaseContactUs = (TextView) view.findViewById(R.id.txtPleaseContactUs);
        txtOpeningCorporateAccount = (TextView) view.findViewById(R.id.txtOpeningCorporateAccount);
        // The string is looked up by name at runtime. If no such resource exists, getIdentifier
        // returns 0 and getString throws.
        txtOpeningCorporateAccount.setText(getString(getResources().getIdentifier(
                "concord_opening_corporate_account", "string", getActivity().getPackageName())));

        view.findViewById(R.id.btnYes).setOnClickListener(this);
        view.findViewById(R.id.btnNo).setOnClickListener(this);
        txtPleaseContactUs.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set Action bar title
        getActivity().setTitle(R.string.register);

        // Html.fromHtml renders the markup inside these strings as styled text.
        txtExistingAccount.setText(Html.fromHtml(getString(R.string.have_existing_account)));
        txtPleaseContactUs.setText(Html.fromHtml(getString(R.string.please_contact_us)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnYes:
                Bundle extras = new Bundle();
                extras.putInt("existingAccount", 1);

                RegistrationFragment registrationFragment = new RegistrationFragment();
                registrationFragment.setArguments(extras);
                // Add current fragment into back stack and add to existing
                // container
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(RegistrationFragment.class.getName())
                        .add(R.id.fragmentContainer, registrationFragment).commit();
                break;

            case R.id.btnNo:
                Bundle bundle = new Bundle();
                bundle.putInt("existingAccount", 0);

                RegistrationFragment regFragment = new RegistrationFragment();
                regFragment.setArguments(bundle);
                // Add current fragment into back stack and add to existing
                // container
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(RegistrationFragment.class.getName())
                        .add(R.id.fragmentContainer, regFragment).commit();
                break;

            // replace removes the fragments currently in the container, and the back-stack entry
            // restores them when the user presses back.
            case R.id.txtPleaseContactUs:
                ContactUsFragment contactUsFragment = new ContactUsFragment();
                // Add current fragment into back stack and replace in existing
                // container
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(ContactUsFragment.class.getName())
                        .replace(R.id.fragmentContainer, contactUsFragment).commit();
                break;
        }
    }
}
