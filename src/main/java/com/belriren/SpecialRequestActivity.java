/*
 * Lets the user choose special requests for the booking held in MainActivity.bookingData and
 * writes them back when Done is pressed. Each option's selection lives in its header TextView's
 * tag, read as the string "1" (selected) or "0". Simple rows flip their tag on click, while
 * expandable rows (package, baby seat, waiting time, driver note) derive their header tag from the
 * inputs inside them whenever the panel collapses, loses focus or is saved. onCreate rebuilds the
 * tags from a code list, and saveData and onSaveInstanceState turn the tags back into the same
 * codes, such as "NOSUV" or "CARSEAT-INFANT", plus package details and a note.
 */
package com.belriren;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belriren.base.BaseActivity;
import com.belriren.data.PackageInfoData;
import com.belriren.utils.KeyboardUtils;
import com.belriren.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SpecialRequestActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Header rows whose tag carries the selection state; txtCheckWaitingTime is the inner check of
	 * the waiting-time panel and txtCountryCode shows the dialing prefix with a leading "+".
	 */
	private TextView txtNoSUV = null, txtWheelChair = null, txtPackage = null, txtBabySeat = null, txtWaitingTime = null,
			txtPets = null, txtDriverInfo = null, txtCheckWaitingTime = null, txtCountryCode = null;

	/**
	 * Collapsible panels under the expandable headers; toggleContentView keeps at most one of them
	 * open at a time.
	 */
	private LinearLayout lnrPackage = null, lnrBabySeat = null, lnrWaitingTime = null, lnrDriverInfo = null,
			lnrCheckWaitingTime = null;

	private ImageView imvCheckWaitingTime = null;

	private EditText edtRecipientName = null, edtPhoneNo = null, edtPackageWeight = null,
			edtDeliveryInstruction = null, edtDriverInfo = null;

	private CheckBox chkInfant = null, chkToddler = null, chkBooster = null;

	private View vWheelChair, vBabySeat = null;

	/**
	 * Request code for the country picker, matched again in onActivityResult.
	 */
	private static final int INTENT_COUNTRY_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_request);
		setTitle(R.string.special_requests);

		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.transparent);

		txtNoSUV = (TextView) findViewById(R.id.txtNoSUV);
		txtWheelChair = (TextView) findViewById(R.id.txtWheelChair);
		vWheelChair = findViewById(R.id.vWheelChair);
		txtPackage = (TextView) findViewById(R.id.txtPackage);
		txtBabySeat = (TextView) findViewById(R.id.txtBabySeat);
		vBabySeat = findViewById(R.id.vBabySeat);
		txtWaitingTime = (TextView) findViewById(R.id.txtWaitingTime);
		txtPets = (TextView) findViewById(R.id.txtPets);
		txtDriverInfo = (TextView) findViewById(R.id.txtDriverInfo);
		txtCheckWaitingTime = (TextView) findViewById(R.id.txtCheckWaitingTime);
		txtCountryCode = (TextView) findViewById(R.id.txtCountryCode);

		lnrPackage = (LinearLayout) findViewById(R.id.lnrPackage);
		lnrBabySeat = (LinearLayout) findViewById(R.id.lnrBabySeat);
		lnrWaitingTime = (LinearLayout) findViewById(R.id.lnrWaitingTime);
		lnrDriverInfo = (LinearLayout) findViewById(R.id.lnrDriverInfo);
		lnrCheckWaitingTime = (LinearLayout) findViewById(R.id.lnrCheckWaitingTime);

		imvCheckWaitingTime = (ImageView) findViewById(R.id.imvCheckWaitingTime);

		edtRecipientName = (EditText) findViewById(R.id.edtRecipientName);
		edtPhoneNo = (EditText) findViewById(R.id.edtPhoneNo);
		edtPackageWeight = (EditText) findViewById(R.id.edtPackageWeight);
		edtDeliveryInstruction = (EditText) findViewById(R.id.edtDeliveryInstruction);
		edtDriverInfo = (EditText) findViewById(R.id.edtDriverInfo);

		chkInfant = (CheckBox) findViewById(R.id.rbtInfant);
		chkToddler = (CheckBox) findViewById(R.id.rbtToddler);
		chkBooster = (CheckBox) findViewById(R.id.rbtBooster);

		txtNoSUV.setOnClickListener(onClickRadioListener);
		txtWheelChair.setOnClickListener(onClickRadioListener);
		txtPets.setOnClickListener(onClickRadioListener);

		chkInfant.setOnCheckedChangeListener(onCheckedChangeListener);
		chkToddler.setOnCheckedChangeListener(onCheckedChangeListener);
		chkBooster.setOnCheckedChangeListener(onCheckedChangeListener);

		txtPackage.setOnClickListener(this);
		txtBabySeat.setOnClickListener(this);
		txtWaitingTime.setOnClickListener(this);
		txtDriverInfo.setOnClickListener(this);

		lnrCheckWaitingTime.setOnClickListener(this);

		txtCountryCode.setOnClickListener(this);

		findViewById(R.id.btnDone).setOnClickListener(this);

		// Both the baby seat and wheelchair rows are forced visible here, whatever the layout
		// sets.
		txtBabySeat.setVisibility(View.VISIBLE);
		vBabySeat.setVisibility(View.VISIBLE);

		txtWheelChair.setVisibility(View.VISIBLE);
		vWheelChair.setVisibility(View.VISIBLE);

		// For "+1" the formatting watcher is attached and input is capped at 14 characters, enough
		// for a formatted number like "(555) 123-4567"; otherwise raw digits are capped at 10.
		// This reads the layout's prefix, before the package block below may overwrite the prefix
		// text.
		if (txtCountryCode.getText().toString().trim().equals("+1")) {
			edtPhoneNo.addTextChangedListener(mWatcher);
			edtPhoneNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });
		} else {
			edtPhoneNo.removeTextChangedListener(mWatcher);
			edtPhoneNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		}

		// The saved bundle holds only the request codes; package details and the driver note are
		// always read from bookingData, which onSaveInstanceState also updates.
		List<String> specReq;
		if (savedInstanceState != null) {
			specReq = getBundle(savedInstanceState);
		} else {
			specReq = MainActivity.bookingData.getSpecialRequest();
		}

		if (specReq.contains("NOSUV")) {
			txtNoSUV.setTag("1");
			txtNoSUV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);
		}

		if (specReq.contains("WHEELCHAIR")) {
			txtWheelChair.setTag("1");
			txtWheelChair.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);
		}

		if (specReq.contains("PACKAGE")) {
			txtPackage.setTag("1");
			// The tag was just set to "1", so this always picks radio_on; the right-hand arrow
			// marks the row as expandable.
			int drawable = txtPackage.getTag().equals("0") ? R.drawable.radio_off : R.drawable.radio_on;
			txtPackage.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, R.drawable.arrow_down, 0);
			edtRecipientName.setText(MainActivity.bookingData.getPackageInfo().getRecipientName());
			txtCountryCode.setText("+" + MainActivity.bookingData.getPackageInfo().getPhoneCountryCode());
			edtPhoneNo.setText(MainActivity.bookingData.getPackageInfo().getPhoneNum());
			edtPackageWeight.setText(MainActivity.bookingData.getPackageInfo().getPackageWeight());
			edtDeliveryInstruction.setText(MainActivity.bookingData.getPackageInfo().getDeliveryInstruction());
		}

		// Any one of the three seat codes selects the header, and each matching code checks its
		// box, though the check listener leaves only the last one checked.
		if (specReq.contains("CARSEAT-INFANT") || specReq.contains("CARSEAT-TODDLER")
				|| specReq.contains("CARSEAT-BOOSTER")) {
			txtBabySeat.setTag("1");
			int drawable = txtBabySeat.getTag().equals("0") ? R.drawable.radio_off : R.drawable.radio_on;
			txtBabySeat.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, R.drawable.arrow_down, 0);
			if (specReq.contains("CARSEAT-INFANT"))
				chkInfant.setChecked(true);
			if (specReq.contains("CARSEAT-TODDLER"))
				chkToddler.setChecked(true);
			if (specReq.contains("CARSEAT-BOOSTER"))
				chkBooster.setChecked(true);
		}

		// Both the header and the panel's inner check are set, because updateWaitingTimeRow copies
		// the inner tag back to the header on collapse.
		if (specReq.contains("GWT")) {
			txtWaitingTime.setTag("1");
			int drawable = txtWaitingTime.getTag().equals("0") ? R.drawable.radio_off : R.drawable.radio_on;
			txtWaitingTime.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, R.drawable.arrow_down, 0);
			imvCheckWaitingTime.setImageResource(R.drawable.radio_on);
			txtCheckWaitingTime.setTag("1");
		}

		if (specReq.contains("PETS")) {
			txtPets.setTag("1");
			txtPets.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);
		}

		// The driver note row is selected by a non-empty note in bookingData, not by a code in the
		// list, and its header gets only the arrow with no radio icon.
		if (!Utils.isEmpty(MainActivity.bookingData.getAdditionalNote())) {
			txtDriverInfo.setTag("1");
			txtDriverInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
			edtDriverInfo.setText(MainActivity.bookingData.getAdditionalNote());
		}

		// Leaving the note field refreshes the header tag, so typing followed by a focus change is
		// reflected even while the panel stays open.
		edtDriverInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					updateDriverInfoRow();
			}
		});
	}

	/**
	 * Returns the list stored under "specReqList"; if reading it throws, the trace is printed and
	 * an empty list is returned instead.
	 */
	private ArrayList<String> getBundle(Bundle savedInstanceState) {
		ArrayList<String> specReqList = null;

		try {
			specReqList = savedInstanceState.getStringArrayList("specReqList");
		} catch (Exception e) {
			e.printStackTrace();
			specReqList = new ArrayList<String>();
		}

		return specReqList;
	}

	/**
	 * Open panels are refreshed first so their header tags match what is typed; the codes are
	 * rebuilt exactly as in saveData and stored in the bundle, while package details and a
	 * non-empty note go straight into bookingData. Unlike saveData, the note is not cleared when
	 * deselected and bookingData's request list is left untouched. Any exception is printed and
	 * ends saving early.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			if (lnrPackage.isShown())
				updatePackageRow();
			if (lnrBabySeat.isShown())
				updateBabySeatRow();
			if (lnrWaitingTime.isShown())
				updateWaitingTimeRow();
			if (lnrDriverInfo.isShown())
				updateDriverInfoRow();

			ArrayList<String> specReqList = new ArrayList<String>();

			if (txtNoSUV.getTag().equals("1")) {
				specReqList.add("NOSUV");
			}

			if (txtWheelChair.getTag().equals("1")) {
				specReqList.add("WHEELCHAIR");
			}

			if (txtPackage.getTag().equals("1")) {
				specReqList.add("PACKAGE");

				// A prefix like "+44" becomes "44"; Pattern.quote is needed because replaceFirst
				// takes a regex, where a bare "+" is a quantifier.
				String countryCode = txtCountryCode.getText().toString().trim();
				if (countryCode.startsWith("+")) {
					countryCode = countryCode.replaceFirst(Pattern.quote("+"), "");
				}

				PackageInfoData data = new PackageInfoData();

				data.setRecipientName(edtRecipientName.getText().toString().trim());
				data.setPhoneCountryCode(countryCode);
				// Formatting from the watcher is removed, so "(555) 123-4567" is stored as
				// "5551234567".
				data.setPhoneNum(PhoneNumberUtils.stripSeparators(edtPhoneNo.getText().toString().trim()));
				data.setPackageWeight(edtPackageWeight.getText().toString().trim());
				data.setDeliveryInstruction(edtDeliveryInstruction.getText().toString().trim());
				MainActivity.bookingData.setPackageInfo(data);
			}

			// Only the first checked seat in infant, toddler, booster order is written.
			if (txtBabySeat.getTag().equals("1")) {
				if (chkInfant.isChecked())
					specReqList.add("CARSEAT-INFANT");
				else if (chkToddler.isChecked())
					specReqList.add("CARSEAT-TODDLER");
				else if (chkBooster.isChecked())
					specReqList.add("CARSEAT-BOOSTER");
			}

			if (txtWaitingTime.getTag().equals("1")) {
				specReqList.add("GWT");
			}

			if (txtPets.getTag().equals("1")) {
				specReqList.add("PETS");
			}

			if (txtDriverInfo.getTag().equals("1")) {
				MainActivity.bookingData.setAdditionalNote(edtDriverInfo.getText().toString().trim());
			}

			outState.putStringArrayList("specReqList", specReqList);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs when the country picker returns; only RESULT_OK is handled, and the picker's "code"
	 * extra is shown with a "+" prepended.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INTENT_COUNTRY_CODE:
				txtCountryCode.setText("+" + data.getStringExtra("code"));
				if (txtCountryCode.getText().toString().trim().equals("+1")) {
					// Removed first, so picking +1 again does not add the formatter twice.
					edtPhoneNo.removeTextChangedListener(mWatcher);
					edtPhoneNo.addTextChangedListener(mWatcher);
					edtPhoneNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });
				} else {
					// Leaving "+1" detaches the formatter and strips separators it left in the
					// current text, so the field holds digits again under the 10-character cap.
					edtPhoneNo.removeTextChangedListener(mWatcher);
					edtPhoneNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
					edtPhoneNo.setText(PhoneNumberUtils.stripSeparators(edtPhoneNo.getText().toString().trim()));
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One watcher instance is shared, so it can be detached with the same reference it was
	 * attached with.
	 */
	private PhoneNumberFormattingTextWatcher mWatcher = new PhoneNumberFormattingTextWatcher();

	/**
	 * Toggle for the simple rows (No SUV, wheelchair, pets): tag "0" turns the row on, any other
	 * tag turns it off, and the left radio icon follows.
	 */
	View.OnClickListener onClickRadioListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView txt = (TextView) v;
			if (txt.getTag().equals("0")) {
				txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);
				txt.setTag("1");
			} else {
				txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
				txt.setTag("0");
			}
		}
	};

	/**
	 * Makes the three seat boxes behave like radio buttons that may all be unchecked: checking one
	 * clears the others. Clearing them fires this listener again with isChecked false, which does
	 * nothing, so there is no loop.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				if (buttonView.getId() != R.id.rbtInfant && chkInfant.isChecked())
					chkInfant.setChecked(false);
				if (buttonView.getId() != R.id.rbtToddler && chkToddler.isChecked())
					chkToddler.setChecked(false);
				if (buttonView.getId() != R.id.rbtBooster && chkBooster.isChecked())
					chkBooster.setChecked(false);
			}
		}
	};

	/**
	 * Accordion behaviour: every other open panel is closed and its header refreshed from its
	 * inputs, then v is toggled. Opening does not refresh any header; only closing does.
	 */
	private void toggleContentView(View v) {
		// hide others
		if (v.getId() != lnrPackage.getId() && lnrPackage.isShown()) {
			lnrPackage.setVisibility(View.GONE);
			updatePackageRow();
		}

		if (v.getId() != lnrBabySeat.getId() && lnrBabySeat.isShown()) {
			lnrBabySeat.setVisibility(View.GONE);
			updateBabySeatRow();
		}

		if (v.getId() != lnrWaitingTime.getId() && lnrWaitingTime.isShown()) {
			lnrWaitingTime.setVisibility(View.GONE);
			updateWaitingTimeRow();
		}

		if (v.getId() != lnrDriverInfo.getId() && lnrDriverInfo.isShown()) {
			lnrDriverInfo.setVisibility(View.GONE);
			updateDriverInfoRow();
		}

		// toggle view
		if (v.isShown()) {
			v.setVisibility(View.GONE);
			if (v.getId() == R.id.lnrPackage)
				updatePackageRow();
			else if (v.getId() == R.id.lnrBabySeat)
				updateBabySeatRow();
			else if (v.getId() == R.id.lnrWaitingTime)
				updateWaitingTimeRow();
			else if (v.getId() == R.id.lnrDriverInfo)
				updateDriverInfoRow();
		} else {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Selected when any of the four text fields is non-empty after trimming; the country prefix
	 * alone never selects the package row.
	 */
	private void updatePackageRow() {
		if (Utils.isEmpty(edtRecipientName.getText().toString().trim())
				&& Utils.isEmpty(edtPhoneNo.getText().toString().trim())
				&& Utils.isEmpty(edtPackageWeight.getText().toString().trim())
				&& Utils.isEmpty(edtDeliveryInstruction.getText().toString().trim())) {
			txtPackage.setTag("0");
		} else {
			txtPackage.setTag("1");
		}
		// The arrow on the right is kept while the left icon reflects the new tag.
		int drawable = txtPackage.getTag().equals("0") ? R.drawable.radio_off : R.drawable.radio_on;
		txtPackage.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, R.drawable.arrow_down, 0);
	}

	/**
	 * Selected when at least one seat box is checked.
	 */
	private void updateBabySeatRow() {
		if (!chkInfant.isChecked() && !chkToddler.isChecked() && !chkBooster.isChecked()) {
			txtBabySeat.setTag("0");
		} else {
			txtBabySeat.setTag("1");
		}
		int drawable = txtBabySeat.getTag().equals("0") ? R.drawable.radio_off : R.drawable.radio_on;
		txtBabySeat.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, R.drawable.arrow_down, 0);
	}

	/**
	 * The header follows the inner check, which the lnrCheckWaitingTime click in onClick toggles.
	 */
	private void updateWaitingTimeRow() {
		if (txtCheckWaitingTime.getTag().equals("1")) {
			txtWaitingTime.setTag("1");
		} else {
			txtWaitingTime.setTag("0");
		}
		int drawable = txtWaitingTime.getTag().equals("0") ? R.drawable.radio_off : R.drawable.radio_on;
		txtWaitingTime.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, R.drawable.arrow_down, 0);
	}

	/**
	 * The note is tested without trimming, while saving stores the trimmed text.
	 */
	private void updateDriverInfoRow() {
		if (!Utils.isEmpty(edtDriverInfo.getText().toString())) {
			txtDriverInfo.setTag("1");
		} else {
			txtDriverInfo.setTag("0");
		}

		txtDriverInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
	}

	/**
	 * Collects the final selection for Done: open panels are refreshed, the codes are rebuilt in a
	 * fixed order (NOSUV, WHEELCHAIR, PACKAGE, one seat code, GWT, PETS), package details replace
	 * bookingData's package info when selected, and the note is written or cleared to "". The
	 * activity then finishes.
	 */
	private void saveData() {
		if (lnrPackage.isShown())
			updatePackageRow();
		if (lnrBabySeat.isShown())
			updateBabySeatRow();
		if (lnrWaitingTime.isShown())
			updateWaitingTimeRow();
		if (lnrDriverInfo.isShown())
			updateDriverInfoRow();

		ArrayList<String> specReqList = new ArrayList<String>();

		if (txtNoSUV.getTag().equals("1")) {
			specReqList.add("NOSUV");
		}

		if (txtWheelChair.getTag().equals("1")) {
			specReqList.add("WHEELCHAIR");
		}

		// Package info is replaced only when the row is selected; when deselected, the earlier
		// package info stays in bookingData and only the "PACKAGE" code is left out.
		if (txtPackage.getTag().equals("1")) {
			specReqList.add("PACKAGE");

			String countryCode = txtCountryCode.getText().toString().trim();
			if (countryCode.startsWith("+")) {
				countryCode = countryCode.replaceFirst(Pattern.quote("+"), "");
			}

			PackageInfoData data = new PackageInfoData();

			data.setRecipientName(edtRecipientName.getText().toString().trim());
			data.setPhoneCountryCode(countryCode);
			data.setPhoneNum(PhoneNumberUtils.stripSeparators(edtPhoneNo.getText().toString().trim()));
			data.setPackageWeight(edtPackageWeight.getText().toString().trim());
			data.setDeliveryInstruction(edtDeliveryInstruction.getText().toString().trim());
			MainActivity.bookingData.setPackageInfo(data);
		}

		if (txtBabySeat.getTag().equals("1")) {
			if (chkInfant.isChecked())
				specReqList.add("CARSEAT-INFANT");
			else if (chkToddler.isChecked())
				specReqList.add("CARSEAT-TODDLER");
			else if (chkBooster.isChecked())
				specReqList.add("CARSEAT-BOOSTER");
		}

		if (txtWaitingTime.getTag().equals("1")) {
			specReqList.add("GWT");
		}

		if (txtPets.getTag().equals("1")) {
			specReqList.add("PETS");
		}

		if (txtDriverInfo.getTag().equals("1")) {
			MainActivity.bookingData.setAdditionalNote(edtDriverInfo.getText().toString().trim());
		} else {
			MainActivity.bookingData.setAdditionalNote("");
		}

		// Replaces the booking's whole request list, so an option missing here is dropped from the
		// booking.
		MainActivity.bookingData.setSpecialRequest(specReqList);

		finish();
	}

	/**
	 * Routes clicks from the Done button, the expandable headers, the country prefix and the
	 * waiting-time check.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDone:
			saveData();
			break;
		case R.id.txtPackage:
			toggleContentView(lnrPackage);
			break;
		// Opens the country picker; its result arrives in onActivityResult under
		// INTENT_COUNTRY_CODE.
		case R.id.txtCountryCode:
			Intent it = new Intent(this, CountryCodeListActivity.class);
			startActivityForResult(it, INTENT_COUNTRY_CODE);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
			break;
		case R.id.txtBabySeat:
			toggleContentView(lnrBabySeat);
			break;
		case R.id.txtWaitingTime:
			toggleContentView(lnrWaitingTime);
			break;
		case R.id.lnrCheckWaitingTime:
			// Only the inner check changes here; the waiting-time header picks it up when the
			// panel collapses or the data is saved.
			if (txtCheckWaitingTime.getTag().equals("0")) {
				imvCheckWaitingTime.setImageResource(R.drawable.radio_on);
				txtCheckWaitingTime.setTag("1");
			} else {
				imvCheckWaitingTime.setImageResource(R.drawable.radio_off);
				txtCheckWaitingTime.setTag("0");
			}
			break;
		// The keyboard is shown or hidden according to the panel's state after the toggle.
		case R.id.txtDriverInfo:
			toggleContentView(lnrDriverInfo);
			if (lnrDriverInfo.isShown())
				KeyboardUtils.showKeyboard(edtDriverInfo);
			else 
				KeyboardUtils.hideKeyboard(edtDriverInfo);
			break;
		}
	}
}
