package com.belriren;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;

import com.belriren.base.BaseActivity;
import com.belriren.data.ConstantData;
import com.belriren.data.ResDetailData;
import com.belriren.fragments.BookingFragment;
import com.belriren.fragments.DrawerMenuListFragment;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.Utils;

import org.json.JSONObject;

/**
 * The main screen after sign-in: the screens of the drawer menu open in R.id.fragmentContainer,
 * starting with booking. The action bar's home button opens and closes the drawer. The car types
 * that the booking and reservation screens read under "cartypeslist" are loaded here once. A
 * reservation change pushed while it shows is told in a dialog, as on the sign-in screen. While
 * it runs, the device's position that the requests carry is kept current.
 */
public class MainActivity extends BaseActivity implements Requestlistener {

	/** The booking that the booking screens fill in, one after another. */
	public static ResDetailData bookingData = new ResDetailData();
	/** Set while a screen that must not be left with Back is showing. */
	public static boolean DISABLE_BACK = false;

	/** The drawer entry whose screen is showing. */
	public String screenName = "";

	private View menuFrame = null;
	private View bottomBar = null;
	private int carTypesRequestId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		menuFrame = findViewById(R.id.menuFrame);
		bottomBar = findViewById(R.id.bottomBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Only on first creation. After re-creation the fragment manager restores both fragments,
		// and replacing them again would reset them.
		if (savedInstanceState == null) {
			screenName = getString(R.string.menu_book_a_car);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menuFrame, new DrawerMenuListFragment())
					.replace(R.id.fragmentContainer, new BookingFragment()).commit();
		}
		// The car types are requested only while none are stored. Once stored, they are not
		// reloaded here.
		if (Utils.isEmpty(CryptoManager.getInstance(this).getPrefs().getString("cartypeslist", ""))) {
			NetworManager.getInstance().addListener(this);
			// The car types load without a progress indicator.
			NetworManager.getInstance().setProgressVisible(false);
			try {
				// The app's version name goes with the request. If anything fails here, no request
				// is made and carTypesRequestId stays -1.
				carTypesRequestId = NetworManager.getInstance().addRequest(WebServiceRequestBuilder.getLoadVehicleTypesRequest(
						getPackageManager().getPackageInfo(getPackageName(), 0).versionName), RequestMethod.POST, this,
						WebServiceRequestBuilder.METHOD_LOADVEHICLETYPES);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(ConstantData.ACTION_GCM_PUSH);
		// The priority puts this receiver ahead of lower-priority receivers of the ordered push
		// broadcast.
		filter.setPriority(3);
		// Only senders holding PERMISSION_GCM_PUSH reach this receiver. It is unregistered in
		// onPause, so it handles pushes only while this screen is in front.
		registerReceiver(gcmPushReceiver, filter, ConstantData.PERMISSION_GCM_PUSH, null);
		// Once the position may be read, it is followed until the main screen is closed.
		if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
					locationListener);
		}
	}

	@Override
	protected void onPause() {
		// This pairs with the registration in onResume.
		unregisterReceiver(gcmPushReceiver);
		super.onPause();
	}

	/**
	 * Each fix overwrites the shared position that the requests carry.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			ConstantData.LATITUDE = location.getLatitude();
			ConstantData.LONGITUDE = location.getLongitude();
			ConstantData.SPEED = location.getSpeed();
			ConstantData.BEARING = location.getBearing();
		}
	};

	private BroadcastReceiver gcmPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The stored push is cleared first, so it is consumed here even if it cannot be
				// read.
				CryptoManager.getInstance(context).getPrefs().edit().putString("push_data", "").commit();
				// The message must be JSON with an "aps" object holding "Tag" and "alert".
				// Anything else throws and is only logged.
				JSONObject jObj = new JSONObject(intent.getStringExtra("message")).getJSONObject("aps");
				// Only the tag "Res_cha", in any case, is shown. Other pushes are consumed
				// silently.
				if (jObj.getString("Tag").equalsIgnoreCase("Res_cha")) {
					new AlertDialog.Builder(MainActivity.this).setTitle(R.string.app_name).setMessage(jObj.getString("alert"))
							.setPositiveButton(R.string.ok, null).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The broadcast is aborted in finally, so no later receiver sees a push, whether
				// or not it could be read.
				abortBroadcast();
			}
		}
	};

	@Override
	protected void onDestroy() {
		NetworManager.getInstance().removeListeners(this);
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroy();
	}

	@Override
	public void onSuccess(int requestId, String json) {
		// Only an answer holding "VehicleList" is stored. Any other answer leaves the list empty,
		// so the next start asks again.
		if (requestId == carTypesRequestId && json.contains("VehicleList")) {
			CryptoManager.getInstance(this).getPrefs().edit().putString("cartypeslist", json).commit();
		}
	}

	@Override
	public void onError(int requestId, String error) {
	}

	/** Opens the drawer when it is closed, and closes it when it is open. */
	public void toggle() {
		// The drawer is menuFrame, shown or hidden. Nothing slides.
		menuFrame.setVisibility(menuFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void setBottomBarVisibility(boolean visible) {
		bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Leaves only the screen at the bottom of the back stack. */
	public void clearBackStack() {
		// Pops every back-stack entry. The screen committed without addToBackStack stays.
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
		// Back first closes an open drawer. With the drawer closed and DISABLE_BACK set, Back does
		// nothing.
		if (menuFrame.getVisibility() == View.VISIBLE) {
			toggle();
		} else if (!DISABLE_BACK) {
			super.onBackPressed();
		}
	}
}
