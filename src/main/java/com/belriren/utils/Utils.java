package com.belriren.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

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
		// A blank address is refused before the pattern is tried.
		return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The picture at uri, read through the context's content resolver, as Base64 text; null when
	 * it can't be read.
	 */
	public static String getBase64FromImageUri(Uri uri, Context context) {
		try {
			return getBase64(context.getContentResolver().openInputStream(uri));
		} catch (Exception e) {
			return null;
		}
	}

	public static String getBase64FromImageFile(File file) {
		try {
			// A missing or unreadable file gives null.
			return getBase64(new FileInputStream(file));
		} catch (Exception e) {
			return null;
		}
	}

	private static String getBase64(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Stops at the end of the stream, where read gives -1.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The same NO_WRAP form as Base64.encode, one line with no breaks.
		return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
	}
}
