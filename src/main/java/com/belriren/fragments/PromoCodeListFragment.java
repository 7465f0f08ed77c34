package com.belriren.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.belriren.R;
import com.belriren.adapters.PromoListAdapter;
import com.belriren.data.PromoData;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The customer's promo codes, as sign-in stored them under "promo_list". Opened from the drawer
 * ("from" = "menu") it only lists them; opened from the booking confirmation, a chosen code goes
 * back to the target fragment as the "promoCode" extra.
 */
public class PromoCodeListFragment extends ListFragment {
	/**
	 * Empty until a stored list is read, so with no "promo_list" nothing is listed.
	 */
	private ArrayList<PromoData> listPromo = new ArrayList<PromoData>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.menu_promo_codes);
		// Opaque, as the other screens of fragmentContainer, over the screen it may open on.
		getView().setBackgroundResource(R.color.white);
		String promoList = CryptoManager.getInstance(getActivity()).getPrefs().getString("promo_list", "");
		if (!Utils.isEmpty(promoList)) {
			listPromo = new Gson().fromJson(promoList, new TypeToken<ArrayList<PromoData>>() {
			}.getType());
		}
		setListAdapter(new PromoListAdapter(getActivity(), listPromo));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// With no target, as from the drawer, a click does nothing.
		if (getTargetFragment() != null) {
			// The target and the code are taken before the pop removes this fragment from the back
			// stack.
			Fragment target = getTargetFragment();
			Intent data = new Intent().putExtra("promoCode", listPromo.get(position).getPromoCode());
			// The target is back on screen, listening for the code's verification, before it gets it.
			getActivity().getSupportFragmentManager().popBackStackImmediate();
			// The result is delivered directly with the request code the target set.
			target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
		}
	}
}
