package com.belriren;

import android.content.Context;
import android.content.Intent;

import com.belriren.data.ConstantData;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.Utils;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the app's push messages: the "message" extra is kept under "push_data" for the screen
 * that shows it next, and sent to the open screen as an ordered ACTION_GCM_PUSH broadcast that
 * only this app, holding PERMISSION_GCM_PUSH, receives.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(ConstantData.GCM_SENDER_ID);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		// An absent or empty message is dropped: nothing is stored and nothing is broadcast.
		if (Utils.isEmpty(message)) {
			return;
		}
		// Stored before the broadcast, so the message is still kept when no open screen consumes
		// it.
		CryptoManager.getInstance(context).getPrefs().edit().putString("push_data", message).commit();
		// Ordered, so the first receiver can abort it and stop lower-priority ones.
		sendOrderedBroadcast(new Intent(ConstantData.ACTION_GCM_PUSH).putExtra("message", message), ConstantData.PERMISSION_GCM_PUSH);
	}
}
