package com.belriren.network;

import android.content.Context;

import com.belriren.data.ConstantData;
import com.belriren.listeners.Callbacks;
import com.belriren.listeners.Requestlistener;
import com.belriren.views.MyProgressDialog;

import java.util.HashMap;

/**
 * Sends one NetworManager request to the web service method named by url, through
 * AsyncWebServiceLoader, and reports the answer with the request's id. While the progress flag is
 * set, a progress dialog shows until the answer comes.
 */
public class NetworkClient implements Callbacks {
	private final int requestId;
	private final Requestlistener listener;
	private final RequestMethod requestMethod;
	private final String url;
	/**
	 * Null unless the progress flag was set; every use checks for null first.
	 */
	private MyProgressDialog progressDialog = null;

	public NetworkClient(int requestId, Requestlistener listener, RequestMethod requestMethod,
			String url, Context context, boolean isProgressVisible) {
		this.requestId = requestId;
		this.listener = listener;
		this.requestMethod = requestMethod;
		this.url = url;
		if (isProgressVisible) {
			progressDialog = new MyProgressDialog(context);
		}
	}

	public void execute(HashMap<String, String> requestParams) {
		if (progressDialog != null) {
			progressDialog.show();
		}
		// The full address is the service root with url appended, so url holds only the method's
		// part.
		AsyncWebServiceLoader loader = new AsyncWebServiceLoader(ConstantData.SERVICE_URL + url,
				requestMethod, requestParams);
		loader.setCallback(this);
		loader.execute();
	}

	@Override
	public void onResponse(String result) {
		// The dialog goes first, so the listener never runs with it still showing.
		dismissProgress();
		listener.onSuccess(requestId, result);
	}

	@Override
	public void onError(String error) {
		dismissProgress();
		listener.onError(requestId, error);
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
