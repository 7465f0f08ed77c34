package com.belriren.views;

import android.app.ProgressDialog;
import android.content.Context;

import com.belriren.R;

/**
 * The app's "please wait" dialog while a request is on its way.
 */
public class MyProgressDialog extends ProgressDialog {
	public MyProgressDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.please_wait));
		// Not cancelable, so back or a touch outside does not close it.
		setCancelable(false);
	}
}
