package com.belriren.utils;

import android.util.Patterns;

/**
 * Small checks shared by the screens.
 */
public class Utils {
	/**
	 * True for null, an empty string and one of blanks only.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isValidEmail(String email) {
		return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
