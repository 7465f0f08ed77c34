/*
 * Stand-in for the Twitter sign-in library, a sign-in service that can't be had here. No access
 * token is ever held, and authorizing reports an error to the listener; nothing is posted.
 */
package com.miromex.twitterandroid;

import android.content.Context;

public class TwitterApp {
	private TwitterAuthListener listener = null;

	public TwitterApp(Context context, String consumerKey, String consumerSecret) {
	}

	public void setListener(TwitterAuthListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		return false;
	}

	public void resetAccessToken() {
	}

	public void authorize() {
		if (listener != null) {
			listener.onError("Twitter can't be reached");
		}
	}

	public void updateStatus(String status) throws Exception {
		throw new Exception("Twitter can't be reached");
	}
}
