/*
 * Stand-in for the Facebook sign-in and wall-posting library, a sign-in service that can't be had
 * here. It signs nobody in and posts nothing: a post is only written to the log.
 */
package com.belriren.facebook;

import android.app.Activity;
import android.util.Log;

public class FacebookManager {
	private static FacebookManager instance = null;

	public static FacebookManager getInstance(String appId, String[] permissions) {
		if (instance == null) {
			instance = new FacebookManager();
		}
		return instance;
	}

	public void init(Activity activity) {
	}

	public void postMessageOnWall(String message) {
		Log.i("FacebookManager", "not posted (no Facebook here): " + message);
	}
}
