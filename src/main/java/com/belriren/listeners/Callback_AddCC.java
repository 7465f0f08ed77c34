/*
 * Declares one no-argument callback method, onCall, that returns nothing.
 */
package com.belriren.listeners;

public interface Callback_AddCC {
	void onCall();
}
