package com.belriren.utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP requests made on the caller's thread.
 */
public class HTTPUtils {
	/**
	 * Returns the body of a GET of url; an error answer or a failed connection throws.
	 */
	public static String doHTTPGetRequest(String url) throws Exception {
		// Blocks until the answer comes, so it must not run on the main thread.
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		// Any status but 200 throws, with the status line as the message.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new Exception(response.getStatusLine().toString());
		}
		return EntityUtils.toString(response.getEntity());
	}
}
