package com.belriren.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.belriren.R;
import com.belriren.listeners.Requestlistener;
import com.belriren.network.NetworManager;
import com.belriren.network.RequestMethod;
import com.belriren.request.WebServiceRequestBuilder;
import com.belriren.utils.DialogHelper;
import com.belriren.utils.Log;
import com.belriren.utils.Toast;
import com.belriren.utils.Utils;

import org.json.JSONObject;

/**
 * @see	{@link Fragment}
 * @use	This is a class to show Terms & Conditions
 *
 */
public class TermsAndConditionsFragment extends Fragment implements View.OnClickListener, Requestlistener {
	
	/*
	 * Declare logger TAG 
	 */
	private static final String TAG = TermsAndConditionsFragment.class.getName();

	/*
	 * Declare access variable for web view
	 */
	private WebView webView = null;
	
	/*
	 * Declare access variable for accept terms CheckBox
	 */
	private CheckBox chkAcceptTerms = null;
	
	/*
	 * Declare access variable for network handling
	 */
	private NetworManager networManager = null;
	
	/*
	 * Declare access request Id for asynchronous task
	 */
	private int getTermsRequestId = -1;
	
	/*
	 * Declare access variable for store data of this class object
	 */
	private String userData = null;
	
	/*
	 * Declare access variable for store image uri of this class object
	 */
	private String imageUri = "";
	
	/*
	 * Declare access variable for store isCorporateUser of this class object
	 */
	private boolean isCorporateUser = false;
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		networManager = NetworManager.getInstance();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The listener is registered on every resume so responses for the terms request reach this
		// fragment while it is in the foreground.
		networManager.addListener(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Listeners are dropped on stop so a stopped fragment does not react to network results;
		// onDestroy removes them again in case stop was skipped.
		networManager.removeListeners(this);
	}
	
	@Override
	public void onDestroy() {
		networManager.removeListeners(this);
		
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_terms_and_condi, null);
		
		webView = (WebView) view.findViewById(R.id.webView);
		chkAcceptTerms = (CheckBox) view.findViewById(R.id.chkAcceptTerms);
		view.findViewById(R.id.btnSubmit).setOnClickListener(this);
		
		// set web view setting
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Software layer rendering is forced so the transparent background shows through the
		// loaded page.
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		
		// Links clicked inside the terms page open in this same web view instead of leaving the
		// app.
		webView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);
	            return true;
	        }
	    });
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A restored state takes priority over the original arguments, so values saved in
		// onSaveInstanceState survive recreation.
		if(savedInstanceState!=null){
			getBundle(savedInstanceState);
		}else{
			getBundle(getArguments());
		}
		// The terms are fetched again every time the activity is created, including after a
		// configuration change.
		getTermsAndConditionsRequest();
	}

	/**
	 * this method is used to get intent data for this fragment 
	 * @param bundle
	 */
	private void getBundle(Bundle bundle) {
		try{
			// Any failure here, such as a null bundle, is printed and leaves the fields at their
			// defaults.
			userData = bundle.getString("data");
			imageUri = bundle.getString("imageUri");
			isCorporateUser=bundle.getBoolean("isCorporateUser");
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try{
			outState.putString("data",userData);
			outState.putString("imageUri",imageUri);
			outState.putBoolean("isCorporateUser",isCorporateUser);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/*
	 * this method is used for request terms and condition to web.
	 */
	private void getTermsAndConditionsRequest() {
		if (isAdded()) {
			networManager.setProgressVisible(true);
			// The returned id is kept so onSuccess can ignore responses that belong to other
			// requests on the shared manager.
			getTermsRequestId = networManager.addRequest(WebServiceRequestBuilder.getTermsAndConditionsRequest(), RequestMethod.POST, getActivity(), "ws_GetTermsPage");
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.belriren.listeners.Requestlistener#onSuccess(int, java.lang.String)
	 */
	@Override
	public void onSuccess(int id, String response) {
		try {
			// Empty responses and responses arriving after the fragment is detached both fall to
			// the invalid response toast.
			if (isAdded() && !Utils.isEmpty(response)) {
				Log.i(TAG, "Response =>> " + response);

				if (id == getTermsRequestId) {
					// if terms is successfully getting than load to web view,
					// else show message
					JSONObject jObjResponse = new JSONObject(response);
					JSONObject jObjStatus = jObjResponse.getJSONObject("ReturnStatus");
					// Only a status code of 1 counts as success; any other code shows the server
					// message in a dialog.
					if (jObjStatus.getInt("Code") == 1) {
						webView.loadDataWithBaseURL(null, jObjResponse.getString("HtmlDoc"), "text/html", "UTF-8", null);
					} else {
						DialogHelper.popupMessage(getActivity(), "", jObjStatus.getString("Message"), getString(R.string.ok), null, null, null, true);
					}
				}

			} else {
				Toast.displayMessage(getActivity(), R.string.invalid_response);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
			Toast.displayError(getActivity(), e.toString());
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.belriren.listeners.Requestlistener#onError(int, java.lang.String)
	 */
	@Override
	public void onError(int id, String message) {
		if (isAdded()) {
			Toast.displayError(getActivity(), message);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnSubmit:
			// Registration cannot continue until the box is ticked; the same three values read in
			// getBundle are forwarded unchanged.
			if (!chkAcceptTerms.isChecked()) {
				Toast.displayMessage(getActivity(), R.string.accept_terms_and_conditions);
			} else {
				// after accepting terms and conditions fragment data pass to verification fragment
				Bundle bundle = new Bundle();
				bundle.putBoolean("isCorporateUser",isCorporateUser);
				bundle.putString("data", userData);
				bundle.putString("imageUri", imageUri);
				RegistrationVerificationFragment fragment=new RegistrationVerificationFragment();
				fragment.setArguments(bundle);
				// The next fragment is added on top rather than replacing this one, so back
				// returns here with the checkbox state kept.
				getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.addToBackStack(RegistrationVerificationFragment.class.getName())
				.add(R.id.fragmentContainer, fragment)
				.commit();
			}
			break;

		default:
			break;
		}
	}
}
