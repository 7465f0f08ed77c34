/*
 * Receives the outcome of AsyncWebServiceLoader: response text or error text.
 */
package com.belriren.listeners;

public interface Callbacks {
	void onResponse(String result);
	void onError(String error);
}
