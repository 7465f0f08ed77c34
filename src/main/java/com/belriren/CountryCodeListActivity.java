/*
 * Shows each entry of the country_codes array as "country (+code)" in a plain list, and on a tap
 * returns that entry's code to the caller and closes with a slide-down animation. The raw array
 * read in onCreate is kept, so a tapped position maps back to the same entry.
 */
package com.belriren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the country calling codes (res/values/country_codes.xml, "code,country" each) and returns
 * the chosen code, without its '+', as the "code" extra.
 */
public class CountryCodeListActivity extends Activity implements AdapterView.OnItemClickListener {
	private String[] codes = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		codes = getResources().getStringArray(R.array.country_codes);
		String[] names = new String[codes.length];
		for (int i = 0; i < codes.length; i++) {
			// The limit of 2 splits only at the first comma, so a country name may itself hold
			// commas, e.g. "44,United Kingdom" shows as "United Kingdom (+44)"; each entry needs
			// at least one comma, or parts[1] is out of range.
			String[] parts = codes[i].split(",", 2);
			names[i] = parts[1] + " (+" + parts[0] + ")";
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes codes directly because the adapter holds names in the same order.
		setResult(RESULT_OK, new Intent().putExtra("code", codes[position].split(",", 2)[0]));
		finish();
		// Called right after finish() so the closing uses these animations instead of the default.
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
	}
}
