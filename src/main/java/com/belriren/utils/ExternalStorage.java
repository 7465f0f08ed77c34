package com.belriren.utils;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The storage cards that the device has mounted: "sdCard" for the primary one and
 * "externalSdCard" for a removable one.
 */
public class ExternalStorage {
	public static Map<String, File> getAllStorageLocations() {
		Map<String, File> locations = new HashMap<String, File>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			locations.put("sdCard", Environment.getExternalStorageDirectory());
		}
		// SECONDARY_STORAGE may be unset or name no directory; then no removable card is listed.
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null && new File(secondary).isDirectory()) {
			locations.put("externalSdCard", new File(secondary));
		}
		// Empty when no card is mounted.
		return locations;
	}
}
