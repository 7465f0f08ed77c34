/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no registry serves.
 * Google's push service can't be had here: the device checks pass, no registration id is ever
 * granted, and register() sends nothing.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String... senderIds) {
	}
}
