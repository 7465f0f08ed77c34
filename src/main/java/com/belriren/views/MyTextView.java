/*
 * Once the superclass has read the layout attributes, TypefaceUtils applies its default typeface,
 * as in the edit field.
 */
package com.belriren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belriren.utils.TypefaceUtils;

/**
 * A TextView in the app's light font.
 */
public class MyTextView extends TextView {
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceUtils.getInstance(context).applyTypeface(this);
	}
}
