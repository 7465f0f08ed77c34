/*
 * Stand-in for Splunk Mint's crash-report library, which no registry serves. The report service
 * can't be had here, so an exception handed to it is only written to the log.
 */
package com.splunk.mint;

public final class Mint {
	private Mint() {
	}

	public static void logException(Exception e) {
		android.util.Log.e("Mint", "logException", e);
	}
}
