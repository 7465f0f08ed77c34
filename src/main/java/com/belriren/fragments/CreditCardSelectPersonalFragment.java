package com.belriren.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belriren.MainActivity;
import com.belriren.R;
import com.belriren.data.CCListData;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Picks the card that pays for the trip among the customer's cards, as sign-in stored them under
 * "cclist". Opened from the confirmation ("from" = "confirmbooking") it returns there; opened in
 * the corporate booking flow it goes on to the car list.
 */
public class CreditCardSelectPersonalFragment extends ListFragment {
	/**
	 * Empty until a stored list is read, so with no "cclist" the list stays empty and shows the
	 * empty text.
	 */
	private ArrayList<CCListData> listCards = new ArrayList<CCListData>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.menu_credit_card);
		// Opaque, as the other screens of fragmentContainer, over the screen it may open on.
		getView().setBackgroundResource(R.color.white);
		String ccList = CryptoManager.getInstance(getActivity()).getPrefs().getString("cclist", "");
		if (!Utils.isEmpty(ccList)) {
			listCards = new Gson().fromJson(ccList, new TypeToken<ArrayList<CCListData>>() {
			}.getType());
		}
		ArrayList<String> names = new ArrayList<String>();
		// Names are built in the order of listCards, so a clicked position indexes the same card.
		for (CCListData card : listCards) {
			// Masked as the credit cards screen shows it.
			StringBuffer number = new StringBuffer(card.getCardNum());
			// Stars all but the last four characters, so "4111111111111111" shows as
			// "************1111". A number of four characters or fewer is shown whole.
			for (int j = 0; j < number.length() - 4; j++) {
				number.setCharAt(j, '*');
			}
			names.add(number.toString());
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, names));
		setEmptyText(getString(R.string.add_new_cc_text));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		CCListData card = listCards.get(position);
		MainActivity.bookingData.setCCID(card.getID());
		MainActivity.bookingData.setCCNumber(card.getCardNum());
		// A card from this personal list is never the corporate card.
		MainActivity.bookingData.setFromCorporateCC(false);
		// With no arguments, or any other "from", the corporate flow goes on to the car list.
		if (getArguments() != null && "confirmbooking".equals(getArguments().getString("from"))) {
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragmentContainer, new ConfirmBookingFragment()).addToBackStack(null).commit();
		} else {
			getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, 0, 0, 0)
					.add(R.id.fragmentContainer, new CarSelectionListFragment()).addToBackStack(null).commit();
		}
	}
}
