/*
 * At construction, each button built from layout attributes gets the BOLD typeface from the shared
 * TypefaceUtils instance.
 */
package com.belriren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.belriren.utils.TypefaceUtils;

/**
 * A Button in the app's bold font.
 */
public class MyButton extends Button {
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceUtils.getInstance(context).applyTypeface(this, TypefaceUtils.BOLD);
	}
}
