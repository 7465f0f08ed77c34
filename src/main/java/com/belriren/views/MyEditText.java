/*
 * Once the superclass has read the layout attributes, the constructor applies TypefaceUtils'
 * default typeface.
 */
package com.belriren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.belriren.utils.TypefaceUtils;

/**
 * An EditText in the app's light font.
 */
public class MyEditText extends EditText {
	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefaceUtils.getInstance(context).applyTypeface(this);
	}
}
