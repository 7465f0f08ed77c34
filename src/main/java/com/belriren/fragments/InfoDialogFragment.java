package com.belriren.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a Dialog built elsewhere. setDialog must be called before show().
 */
public class InfoDialogFragment extends DialogFragment {

	private Dialog mDialog = null;
	
	public void setDialog(Dialog dialog) {
		mDialog = dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null dialog here means no dialog is shown. Nothing is kept across recreation.
		return mDialog;
	}
}
