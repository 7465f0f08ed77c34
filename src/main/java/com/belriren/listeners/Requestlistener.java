/*
 * Receives request outcomes tagged with the id that NetworManager.addRequest returned.
 */
package com.belriren.listeners;

public interface Requestlistener {
	void onSuccess(int requestId, String json);
	void onError(int requestId, String error);
}
