package com.belriren;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;

import com.belriren.base.BaseActivity;
import com.belriren.data.ResDetailData;
import com.belriren.fragments.BookingFragment;
import com.belriren.fragments.DrawerMenuListFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The main screen after sign-in: the screens of the drawer menu open in R.id.fragmentContainer,
 * starting with booking. The action bar's home button opens and closes the drawer.
 */
public class MainActivity extends BaseActivity {

	/** The booking that the booking screens fill in, one after another. */
	public static ResDetailData bookingData = new ResDetailData();
	/** Set while a screen that must not be left with Back is showing. */
	public static boolean DISABLE_BACK = false;

	/** The drawer entry whose screen is showing. */
	public String screenName = "";

	private View menuFrame = null;
	private View bottomBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		menuFrame = findViewById(R.id.menuFrame);
		bottomBar = findViewById(R.id.bottomBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		if (savedInstanceState == null) {
			screenName = getString(R.string.menu_book_a_car);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menuFrame, new DrawerMenuListFragment())
					.replace(R.id.fragmentContainer, new BookingFragment()).commit();
		}
	}

	/** Opens the drawer when it is closed, and closes it when it is open. */
	public void toggle() {
		menuFrame.setVisibility(menuFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void setBottomBarVisibility(boolean visible) {
		bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Leaves only the screen at the bottom of the back stack. */
	public void clearBackStack() {
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (menuFrame.getVisibility() == View.VISIBLE) {
			toggle();
		} else if (!DISABLE_BACK) {
			super.onBackPressed();
		}
	}
}
