package com.belriren.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * An entry field that follows a mask: '#' takes a digit, '!' a letter, any other character of
 * the mask is put in by the field itself, and nothing is taken past the mask's length.
 */
public class MaskEditText extends MyEditText implements TextWatcher {
	private String mask = "";
	/**
	 * Set while this field rewrites its own text, so the change that rewrite causes is not
	 * formatted again.
	 */
	private boolean formatting = false;

	public MaskEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(this);
	}

	public void setMaskString(String mask) {
		this.mask = mask == null ? "" : mask;
		// Setting the text again runs afterTextChanged, so what is there is fitted to the new
		// mask.
		setText(getText());
	}

	@Override
	public void afterTextChanged(Editable text) {
		if (formatting || mask.length() == 0) {
			return;
		}
		StringBuilder out = new StringBuilder();
		// Only letters and digits count; the mask's own characters are put back by the loop.
		// Example: mask "##-!!" with "1a2b" typed gives "12-b".
		String typed = text.toString().replaceAll("[^A-Za-z0-9]", "");
		int t = 0;
		// Stops when the typed characters run out, so a mask character after the last one typed is
		// not added: "12" stays "12", not "12-".
		for (int m = 0; m < mask.length() && t < typed.length(); m++) {
			char k = mask.charAt(m);
			if (k == '#' || k == '!') {
				// Characters of the wrong kind for this place are dropped, not kept for a later
				// place.
				while (t < typed.length() && (k == '#') != Character.isDigit(typed.charAt(t))) {
					t++;
				}
				if (t < typed.length()) {
					out.append(typed.charAt(t++));
				}
			} else {
				out.append(k);
			}
		}
		// Only a differing result is written back.
		if (!out.toString().equals(text.toString())) {
			formatting = true;
			text.replace(0, text.length(), out);
			formatting = false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
