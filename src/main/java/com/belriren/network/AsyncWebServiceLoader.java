/*
 * Runs one HTTP request off the main thread and hands its text back through a Callbacks listener.
 * The constructor fixes the URL, method and form parameters. setCallback must be called before the
 * task finishes, because onPostExecute reads the callback only at that point. doInBackground
 * performs a GET or a form-encoded POST with 10-second timeouts, strips an XML string wrapper from
 * the body, and records any failure in isError. onPostExecute then runs on the main thread and
 * routes the text to onError or onResponse according to that flag.
 */
package com.belriren.network;

import android.os.AsyncTask;
import android.util.Log;

import com.belriren.listeners.Callbacks;
import com.belriren.request.WebServiceRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AsyncWebServiceLoader extends AsyncTask<String, Void, String> {
	/**
	 * Logs under the request builder's class name, so this task's lines share that builder's tag.
	 */
	private static final String TAG = WebServiceRequestBuilder.class.getSimpleName();
	
	/**
	 * Milliseconds; used as both the connect timeout and the socket read timeout.
	 */
	private final static int CONNECTION_TIME_OUT = 10000;
	
	private Callbacks callback = null;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
	 * doInBackground returns, so the flag matches the returned text.
	 */
	private boolean isError = false;
	private String url = "";
	private RequestMethod requestMethod = null;
	private HashMap<String, String> requestParams = null;

	public AsyncWebServiceLoader(String url, RequestMethod requestMethod,
			HashMap<String, String> requestParams) {

		Log.i(TAG, "url => " + url);
		// Only the keys are logged, so parameter values stay out of the log.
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
		String result = "";
		try {
			isError = false;
			// A null requestMethod makes this switch throw NullPointerException, which the outer
			// catch turns into an error result.
			switch (requestMethod) {
			case GET:
				HttpResponse httpResponse = null;
				try {
					HttpGet httpGet = new HttpGet(url);
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							CONNECTION_TIME_OUT);
					HttpConnectionParams.setSoTimeout(httpParameters,
							CONNECTION_TIME_OUT);
					HttpClient httpclient = new DefaultHttpClient(
							httpParameters);
					httpResponse = httpclient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					// No status code is checked, so a body sent with any status is returned as a
					// normal result. A response without an entity leaves result empty and still
					// counts as success.
					if (httpEntity != null) {
						result = EntityUtils.toString(httpEntity);
					}
				} catch (Exception e) {
					// The error text still passes through the unwrapping step below, and it is
					// returned unchanged unless it contains the wrapper.
					isError = true;
					result = e.toString();
					e.printStackTrace();
				}
				break;
			case POST:
				// params is the execute varargs array; execute() with no arguments passes an
				// empty, non-null array, so only an explicit null array skips the POST.
				if (params != null) {
					HttpPost httppost = new HttpPost(url);
					httppost.addHeader("Content-Type","application/x-www-form-urlencoded");
					// Add the form fields
					if (requestParams.size() > 0) {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
						Set<Map.Entry<String, String>> entries = requestParams.entrySet();
						Iterator<Map.Entry<String, String>> iterator = entries.iterator();
						// HashMap iteration order is unspecified, so the form fields go out in no
						// fixed order.
						while (iterator.hasNext()) {
							Map.Entry<String, String> mentry = iterator.next();
							Log.i(TAG,mentry.getKey() + " => ***");
							nameValuePairs.add(new BasicNameValuePair(mentry.getKey(), mentry.getValue()));
							// The entity is rebuilt after each pair, and each new entity replaces
							// the last. With two params, a one-field entity is set first and then
							// a two-field entity replaces it, so the final entity carries every
							// field.
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						}
					}

					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,CONNECTION_TIME_OUT);
					HttpConnectionParams.setSoTimeout(httpParameters,CONNECTION_TIME_OUT);
					HttpClient client = new DefaultHttpClient(httpParameters);
					// retrieve HttpResponse string
					HttpResponse response = client.execute(httppost);
					HttpEntity httpEntity = response.getEntity();
					if (httpEntity != null) {
						result = EntityUtils.toString(httpEntity);
					}
				} else {
					result = "";
				}
				break;
			}

			// Strip the XML string wrapper from the response, if present
			String start = "<string xmlns=\"http://tempuri.org/\">";
			String end = "</string>";
			try {
				if (result.contains(start)) {
					// Example: a body of <string ...>{"ok":1}</string> becomes {"ok":1}. With no
					// closing tag, indexOf returns -1, substring throws, and the catch keeps the
					// whole body.
					result = result.substring(result.indexOf(start) + (start.length()), result.indexOf(end));
				}
			} catch (Exception e) {
				// keep the unparsed response
			}
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; reading a
			// large body into one String can raise it.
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
		// Without a callback, the result is dropped.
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
