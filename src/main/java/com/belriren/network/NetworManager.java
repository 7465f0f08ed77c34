/*
 * Starts requests and fans their outcomes out to registered Requestlisteners through one shared
 * instance. addRequest draws a fresh id and returns it. When the device reports a network, it
 * builds a NetworkClient with this instance as its listener. Otherwise, or if starting fails, it
 * posts an error for that id onto the main thread. onSuccess and onError pass each outcome to
 * every registered listener, whatever request it belongs to, so listeners tell requests apart by
 * id.
 */
package com.belriren.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belriren.listeners.Requestlistener;
import com.belriren.utils.ConnectivityTools;
import com.belriren.utils.FormatUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

public class NetworManager implements Requestlistener {

	private static NetworManager instance = null;
	ArrayList<Requestlistener> arrRequestlisteners = null;
	/**
	 * Holds only the id of the most recent addRequest call; each call overwrites it.
	 */
	private int requestId;
	/**
	 * Copied into each NetworkClient when it is built, so a later change affects only requests
	 * started afterwards.
	 */
	public  boolean isProgressVisible =  false;
	public static NetworManager getInstance() {

		if (instance == null) {
			instance = new NetworManager();
		}
		return instance;
	}

	private NetworManager() {
		arrRequestlisteners = new ArrayList<Requestlistener>();
	}

	public synchronized int addRequest(HashMap<String, String> hashMap,
			RequestMethod requestMethod, Context context, String url) {

		try {
			requestId = FormatUtils.getInstance().getUniqueId();
			if (ConnectivityTools.isNetworkAvailable(context)) {
				NetworkClient client = new NetworkClient(this.requestId, this,
						requestMethod, url, context,isProgressVisible);
				client.execute(hashMap);
			} else {
				// Without a network the error is raised on the main thread once the caller holds
				// the id, reported as the SocketTimeoutException class name.
				postError(this.requestId, SocketTimeoutException.class.getName());
			}
		} catch (Exception e) {
			// If getUniqueId itself threw, requestId still holds the previous request's id, so
			// both the posted error and the return value carry that older id.
			postError(this.requestId, e.toString());
		}

		return this.requestId;
	}

	private void postError(final int id, final String error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onError(id, error);
			}
		});
	}

	public int getRequestId() {
		return requestId;
	}
	
	public void setProgressVisible(boolean isProgressVisible)
	{
		this.isProgressVisible = isProgressVisible;
	}

	public void addListener(Requestlistener requestlistener) {

		// contains compares with equals, so registering the same listener twice keeps a single
		// entry.
		if (!arrRequestlisteners.contains(requestlistener)) {
			arrRequestlisteners.add(requestlistener);
		}
	}

	@Override
	public void onSuccess(int requestId, String json) {
		Log.d(NetworManager.class.getSimpleName(),"[onSuccess] arrRequestlisteners=" + arrRequestlisteners.size());

		if (arrRequestlisteners == null || arrRequestlisteners.size() <= 0) {
			return;
		}

		// A listener must not add or remove listeners from inside this callback, because the
		// for-each iterator would then throw ConcurrentModificationException.
		for (Requestlistener listener : arrRequestlisteners) {
			if (listener != null) {
				listener.onSuccess(requestId, json);
			}
		}
	}

	@Override
	public void onError(int requestId, String error) {
		try {
			Looper.prepare();
		}catch (Exception e) {
			// the thread already has a Looper
		}

		Log.d(NetworManager.class.getSimpleName(), "[onError] arrRequestlisteners=" + arrRequestlisteners.size());

		if (arrRequestlisteners == null || arrRequestlisteners.size() <= 0) {
			return;
		}

		// The same rule applies here: changing the list from inside a listener's onError breaks
		// this iteration.
		for (Requestlistener listener : arrRequestlisteners) {
			if (listener != null) {
				listener.onError(requestId, error);
			}
		}
	}

	public void removeListeners(Requestlistener listener) {		
		// Removes the first matching entry; removing a listener that was never added does nothing.
		arrRequestlisteners.remove(listener);		
	}

	public int getListenerSize() {
		return arrRequestlisteners.size();		
	}

}
