/*
 * Has the same constructor, callback and result routing as AsyncWebServiceLoader, but
 * doInBackground sends no request. It only clears isError and returns an empty string. A task with
 * a callback set therefore reports success with "" through onResponse. The stored URL, method and
 * parameters are only logged.
 */
package com.belriren.network;

import android.os.AsyncTask;
import android.util.Log;

import com.belriren.listeners.Callbacks;
import com.belriren.request.WebServiceRequestBuilder;

import java.util.HashMap;

public class AsyncWebServiceLoader1 extends AsyncTask<String, Void, String> {
	private static final String TAG = WebServiceRequestBuilder.class.getSimpleName();

	private Callbacks callback = null;
	private boolean isError = false;
	private String url = "";
	private RequestMethod requestMethod = null;
	private HashMap<String, String> requestParams = null;

	public AsyncWebServiceLoader1(String url, RequestMethod requestMethod,
			HashMap<String, String> requestParams) {

		Log.i(TAG, "url => " + url);
		Log.i(TAG, "requestParams => " + (requestParams != null ? requestParams.keySet() : null));
		this.url = url;
		this.requestMethod = requestMethod;
		this.requestParams = requestParams;
	}

	public Callbacks getCallback() {
		return callback;
	}

	public void setCallback(Callbacks callback) {
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		// Nothing in the try block assigns this, so the returned value stays "".
		String result = "";
		try {
			isError = false;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			isError = true;
			result = e.toString();
		} catch (Exception e) {
			e.printStackTrace();
			isError = true;
			result = e.toString();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Without a callback, the empty result is dropped.
		if (callback != null) {
			if (isError) {
				Log.e(TAG, "error = " + result);
				callback.onError(result);
			} else {
				Log.i(TAG, "result => " + result);
				callback.onResponse(result);
			}
		}
	}

}
