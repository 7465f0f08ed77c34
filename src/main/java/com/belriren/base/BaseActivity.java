package com.belriren.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's screens with fragments: a support FragmentActivity whose action bar is the
 * framework's own. The first of them to start sets up the image loader that their screens use.
 */
public class BaseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is one instance for the process. The guard makes the first screen that starts
		// set it up, and later screens skip it.
		if (!ImageLoader.getInstance().isInited()) {
			// The application context keeps the loader from holding an activity.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	/**
	 * Despite its name, this returns the framework's action bar. It is null when the theme has
	 * none.
	 */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
