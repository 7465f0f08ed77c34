package com.belriren.base;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

/**
 * The app's screens with fragments: a support FragmentActivity whose action bar is the
 * framework's own.
 */
public class BaseActivity extends FragmentActivity {
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
