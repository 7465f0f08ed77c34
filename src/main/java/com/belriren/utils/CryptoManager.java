package com.belriren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's stored settings and customer data, one SharedPreferences file for the whole app.
 */
public class CryptoManager {
	private static CryptoManager instance = null;
	private final Context context;
	private final SharedPreferences prefs;

	public static synchronized CryptoManager getInstance(Context context) {
		// A new instance is made whenever the application context differs from the held one, so no
		// old context is kept.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new CryptoManager(context.getApplicationContext());
		}
		return instance;
	}

	private CryptoManager(Context context) {
		this.context = context;
		// The file is named after the package and is private to the app.
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}
}
