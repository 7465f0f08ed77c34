package com.belriren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a message in an alert dialog with up to two buttons.
 */
public class DialogHelper {
	/**
	 * A null button text leaves that button out; a null listener only closes the dialog.
	 */
	public static AlertDialog popupMessage(Activity activity, String title, String message,
			String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// A null or blank title leaves the title out.
		if (!Utils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		if (positiveText != null) {
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		AlertDialog dialog = builder.create();
		// Shown before it is returned, so the caller need not call show, only keep it to dismiss
		// it.
		dialog.show();
		return dialog;
	}
}
