package com.belriren.utils;

/**
 * Standard Base64 (with '+' and '/') without line breaks, as URL signing uses it.
 */
public class Base64 {
	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
	}

	/**
	 * NO_WRAP keeps the text on one line, with no line breaks inside it.
	 */
	public static String encode(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
