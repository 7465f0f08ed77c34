/*
 * Inflates the info layout and writes the app's versionName into it through the version format
 * string. The title is set in onActivityCreated, once the activity exists.
 */
package com.belriren.fragments;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belriren.R;

/**
 * The app's name and version, read from its package.
 */
public class AppInfoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_app_info, container, false);
		// The checked NameNotFoundException is caught, so the view is still returned, with the
		// layout's own version text.
		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			((TextView) view.findViewById(R.id.txtVersion)).setText(getString(R.string.version, info.versionName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.menu_app_info);
	}
}
