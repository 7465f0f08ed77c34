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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing is kept across recreation: a fragment restored without its dialog shows none.
		setShowsDialog(mDialog != null);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return mDialog;
	}
}
