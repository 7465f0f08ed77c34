/*
 * Shows a confirmation screen whose continue button hands the contact details on to
 * RegistrationFragment. It expects arguments set by its creator, as ContactUsFragment does with
 * name, countryCode, phone, email, accountNo and accountName, and copies them into a new bundle
 * with existingAccount set to 2. It then drops the top back stack entry and replaces the contents
 * of fragmentContainer with the registration screen.
 */
package com.belriren.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belriren.R;

public class ContactUsSentFragment extends Fragment implements View.OnClickListener {

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us_sent, null);
        view.findViewById(R.id.btnContinue).setOnClickListener(this);

        return view;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnContinue:
            // Keys are copied one by one, so any new key put in by ContactUsFragment must also be
            // copied here to reach registration; getArguments must not be null.
            Bundle bundle = new Bundle();
            bundle.putInt("existingAccount", 2);
            bundle.putString("name", getArguments().getString("name"));
            bundle.putString("countryCode", getArguments().getString("countryCode"));
            bundle.putString("phone", getArguments().getString("phone"));
            bundle.putString("email", getArguments().getString("email"));
            bundle.putString("accountNo", getArguments().getString("accountNo"));
            bundle.putString("accountName", getArguments().getString("accountName"));
            
            RegistrationFragment fragment = new RegistrationFragment();
            fragment.setArguments(bundle);
            
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Pops the top entry before the replace, so back from registration skips this
            // confirmation screen.
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction().addToBackStack(RegistrationFragment.class.getName()).replace(R.id.fragmentContainer, fragment).commit();
            break;
        }
    }

}
