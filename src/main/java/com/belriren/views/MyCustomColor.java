package com.belriren.views;

import android.graphics.Color;

/**
 * The Class holding the custom color used throughout the app. 
 *
 */
public class MyCustomColor {
	/**
	 * Parsed once when the class loads; the value is opaque red.
	 */
	public static int btnTxtColor = Color.parseColor("#ff0000");
}
