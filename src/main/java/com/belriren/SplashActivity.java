/*
 * Shows the splash layout, clears the saved push data and keeps any push message passed in the
 * launch intent, then checks the network. With no network, a dialog whose OK button ends the
 * process is all that happens. Otherwise it fetches the GCM registration ID. If no ID is stored
 * yet, it registers and waits briefly on a background thread. If an ID is stored, or setup throws,
 * it waits two seconds on the UI thread. Every path that continues ends in startActivity(), which
 * saves the ID and opens IntroFlipperActivity unless this instance was destroyed first.
 */
package com.belriren;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belriren.data.ConstantData;
import com.belriren.utils.ConnectivityTools;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.DialogHelper;
import com.belriren.utils.Log;
import com.belriren.utils.Utils;
import com.google.android.gcm.GCMRegistrar;

/**
 * 
 * This is the splash screen for the application.
 */
public class SplashActivity extends Activity {
	private CryptoManager cryptoManager = null;
	private String pushMessage = "";
	/**
	 * Written in onDestroy on the main thread and read in startActivity, which the polling thread
	 * can call, so volatile makes the write visible across threads.
	 */
	private volatile boolean destroyed = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // If this activity is not the task root and was started from the launcher, finish instead of launching again
		if (!this.isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				Log.w("SplashActivity", "Main Activity is not the root.  Finishing Main Activity instead of launching.");
				finish();
				return;
			}
		}
        
        setContentView(R.layout.activity_splash);
        
        cryptoManager = CryptoManager.getInstance(SplashActivity.this);
        // Clears any push data left from an earlier run on every launch that gets past the
        // task-root check.
        cryptoManager.getPrefs().edit().putString("push_data","").commit();
        
        try {
			// Launches from the recent-apps list carry the old intent again, so the flag test
			// keeps an already handled push from being delivered twice; getStringExtra yields null
			// when the extra is absent.
			if(this.getIntent().getExtras() != null && (this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0){
				pushMessage = getIntent().getStringExtra("pushMessage");
			}
		} catch (Exception e) {
		}
        
        // Check Internet Connections.
		if(!ConnectivityTools.isNetworkAvailable(this)){
			// The OK button calls System.exit(0), so without a network the app never leaves this
			// screen.
			DialogHelper.popupMessage(SplashActivity.this, "", getString(getResources().getIdentifier("concord_no_internet", "string", getPackageName())), getString(R.string.ok), null, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	System.exit(0);
	            }
	        }, null, false);
		} else {
			getRegisterIDForGCM();
		}       
    }
	
	private void getRegisterIDForGCM() {
		try {
			// Both checks throw when the device or manifest cannot use GCM; the catch below still
			// moves on to the next screen after two seconds.
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			
			ConstantData.GCM_REGISTRATION_ID = GCMRegistrar.getRegistrationId(this);
			if(Utils.isEmpty(ConstantData.GCM_REGISTRATION_ID)){
				GCMRegistrar.register(this, ConstantData.GCM_SENDER_ID);
				// Registration completes asynchronously, so the wait runs on its own thread
				// instead of blocking the UI thread.
				new Thread(new Runnable() {
					public void run() {	
						try {
							Looper.prepare();
							int counter =0;
							// At most three 500 ms sleeps, about 1.5 s, then it proceeds even if
							// the ID is still empty; startActivity then stores that empty value.
							while(ConstantData.GCM_REGISTRATION_ID.equals("") && counter <3){
								Thread.sleep(500);
								counter++;
							}
							Log.i("EliteApp", "GCM Registration Id => "+ConstantData.GCM_REGISTRATION_ID);
							startActivity();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
					}
				}).start();
			} else {
				Log.i("EliteApp", "GCM Registration Id => "+ConstantData.GCM_REGISTRATION_ID);
				// A Handler created here is bound to the UI thread, so the two-second delay keeps
				// the splash visible before moving on.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivity();
					}
				}, 2000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Error in SplashScreen", e.toString());
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity();
				}
			}, 2000);
		}
	}

	/**
	 * Saves the current registration ID, which may be empty, then hands the push message to
	 * IntroFlipperActivity and closes the splash so Back does not return to it. A splash that has
	 * been destroyed meanwhile, e.g. recreated by a rotation, leaves this to its new instance.
	 */
	private void startActivity() {
		if (destroyed) {
			return;
		}
		cryptoManager.getPrefs().edit().putString("gcm_key", ConstantData.GCM_REGISTRATION_ID).commit();
		
		final Intent intent = new Intent(this, IntroFlipperActivity.class);
		intent.putExtra("pushMessage", pushMessage);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	@Override
	public void onBackPressed() {
		System.exit(0);
		super.onBackPressed();
	}
}
