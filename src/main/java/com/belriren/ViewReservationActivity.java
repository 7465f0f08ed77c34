/*
 * Hosts ViewReservationFragment in a single container. It takes a user ID, a history flag and ride
 * data from the saved state when recreated, or from the launch extras otherwise.
 * onSaveInstanceState writes the same three keys getBundle reads, so both paths agree. The
 * fragment is attached only when ride data exists and the user ID is non-empty; otherwise the
 * container stays blank. The home button acts as Back.
 */
package com.belriren;

import android.os.Bundle;
import android.view.MenuItem;

import com.belriren.base.BaseActivity;
import com.belriren.data.RideInfoData;
import com.belriren.fragments.ViewReservationFragment;
import com.belriren.utils.Utils;

/**
 * 
 *	This is the parent activity for view reservation page.
 *
 */
public class ViewReservationActivity extends BaseActivity {

	private String userID = "";
	private boolean isMyHistory = true;
	private RideInfoData mRideInfoData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		
		try {
			setTitle(R.string.view_reservation);
	
			if (savedInstanceState != null){
				getBundle(savedInstanceState); // Re-storing data saved in onSaveInstanceState
			} else {
				// getExtras() can be null; getBundle's catch then swallows the exception and the
				// fields keep their defaults, so no fragment is attached.
				getBundle(getIntent().getExtras());
			}
			if(mRideInfoData != null && !Utils.isEmpty(userID)){
				Bundle args = new Bundle();
				// The fragment reads the ID under "userId", while this activity's extras and saved
				// state use "getUserID".
				args.putString("userId", userID);
				args.putBoolean("isMyHistory", isMyHistory);
				args.putSerializable("mRideInfoDatas",mRideInfoData);
				ViewReservationFragment mViewReservationFragment = new ViewReservationFragment();
				mViewReservationFragment.setArguments(args);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, mViewReservationFragment).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getBundle(Bundle extras) {
		try {
			userID = extras.getString("getUserID");
			// Defaults to true when the flag is missing.
			isMyHistory = extras.getBoolean("isMyHistory",true );
			mRideInfoData = (RideInfoData) extras.getSerializable("mRideInfoDatas");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putString( "getUserID", userID);
			outState.putBoolean("isMyHistory", isMyHistory);
			outState.putSerializable("mRideInfoDatas",mRideInfoData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean consumed = false;
		switch (menuItem.getItemId()) {
		// The action-bar home arrow behaves like the Back key.
		case android.R.id.home: {
			onBackPressed();
			consumed = true;
			break;
		}
		default:
			consumed = super.onOptionsItemSelected(menuItem);
			break;
		}
		return consumed;
	}
}
