package com.belriren.utils;

/**
 * The app's log: hands each message on to android.util.Log under the caller's tag.
 */
public class Log {
	public static void i(String tag, String message) {
		// String.valueOf turns a null message into "null", which android.util.Log would not take.
		android.util.Log.i(tag, String.valueOf(message));
	}

	public static void d(String tag, String message) {
		android.util.Log.d(tag, String.valueOf(message));
	}

	public static void w(String tag, String message) {
		android.util.Log.w(tag, String.valueOf(message));
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, String.valueOf(message));
	}
}
