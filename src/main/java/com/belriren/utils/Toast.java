package com.belriren.utils;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.belriren.R;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * Static helpers that show short messages as centered toasts and error text through DialogHelper
 * popups.
 */
public class Toast {
	/**
	 * Display a string message via Toast without icon.
	 * @param context the context of where the toast is called from.
	 * @param message the message need to display.
	 */
	
	
	public static void displayMessage(Context context, String message) {		
		// A null message or context is a silent no-op, so callers may pass either without
		// checking.
		if((message == null) || (context == null)) return;
		
		android.widget.Toast toastView = android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG);
		toastView.setGravity(Gravity.CENTER, 0, 0);
		toastView.show();
	}


	/**
	 * Display a message from resource string ID via Toast without icon.
	 * @param context the context of where the toast is called from.
	 * @param resId the resource ID of the message need to display.
	 */
	public static void displayMessage(Context context, int resId) {
		if(context == null) return;
		
		// The resource ID is resolved here, so a missing ID throws instead of returning quietly
		// like the null checks.
		android.widget.Toast toastView = android.widget.Toast.makeText(context, context.getString(resId), android.widget.Toast.LENGTH_LONG);
		toastView.setGravity(Gravity.CENTER, 0, 0);
		toastView.show();
	}


	/**
	 * Display a error message.
	 * @param context the context of where the toast is called from.
	 * @param message the message need to display.
	 */
	public static void displayError(Context context, String message) {
		// Null input shows nothing; otherwise the context must be an Activity, because of the cast
		// below.
		if((message == null) || (context == null)) return;
		
		// Matching is a substring search for a fully qualified exception class name anywhere in
		// the message, so the raw text of e.toString() or a stack trace works. Only the first
		// matching branch applies, and a message matching none is shown unchanged.
		if(message.contains(SocketTimeoutException.class.getName())) {
			// The string is looked up by name at runtime, so renaming concord_no_internet breaks
			// this lookup without a compile error.
			message = context.getString(context.getResources().getIdentifier("concord_no_internet", "string", context.getPackageName()))+"\nError Code: TO";
		}else if(message.contains(UnknownHostException.class.getName())) {
			message = context.getString(context.getResources().getIdentifier("concord_no_internet", "string", context.getPackageName()))+"\nError Code: UH";
		}else if(message.contains(NetworkErrorException.class.getName())) {
			message = context.getString(context.getResources().getIdentifier("concord_no_internet", "string", context.getPackageName()))+"\nError Code: NE";
		}else if(message.contains(SSLException.class.getName())) {
			message = context.getString(context.getResources().getIdentifier("concord_no_internet", "string", context.getPackageName()))+"\nError Code: SSL";
		}else if(message.contains(SSLPeerUnverifiedException.class.getName())) {
			message = context.getString(context.getResources().getIdentifier("concord_no_internet", "string", context.getPackageName()))+"\nError Code: SSLPU";
		}else if(message.contains(JSONException.class.getName())) {
			message = context.getString(context.getResources().getIdentifier("concord_no_internet", "string", context.getPackageName()))+"\nError Code: JSON";
		}else if(message.contains(ConnectTimeoutException.class.getName())) {
			message = context.getString(context.getResources().getIdentifier("concord_no_internet", "string", context.getPackageName()))+"\nError Code: APPTO";
		}
		
		// The context is cast to Activity, so passing an application or service context throws
		// ClassCastException.
		DialogHelper.popupMessage(
				(Activity)context, 
				"", 
				message, 
				context.getString(R.string.ok), 
				null, 
				null, 
				null, 
				true);			
		
		
	}
	
	
	/**
	 * Display a error message AS IS.
	 * @param context the context of where the toast is called from.
	 * @param message the message need to display.
	 */
	public static void displayErrorAsIs(Context context, String message) {
		// Same null rule as displayError, but the message is never rewritten.
		if((message == null) || (context == null)) return;
		
		DialogHelper.popupMessage(
				(Activity)context, 
				"", 
				message, 
				context.getString(R.string.ok), 
				null, 
				null, 
				null, 
				true);			
		
		
	}
	
	
	/**
	 * Display a error message as string.
	 * @param context the context of where the toast is called from.
	 * @param message the message need to display.
	 * @param errorCode error Code
	 */
	public static void displayErrorWithErrorCode(Context context, String message, String errorCode) {
		// Same mapping as displayError with the caller's code appended, e.g. a socket timeout with
		// errorCode "42" ends with "Error Code: TO-42". A null errorCode appends the text "null".
		if((message == null) || (context == null)) return;
		
		if(message.contains(SocketTimeoutException.class.getName())) {
			message = context.getString(context.getResources().getIdentifier("concord_no_internet", "string", context.getPackageName()))+"\nError Code: TO-"+errorCode;
		}else if(message.contains(UnknownHostException.class.getName())) {
			message = context.getString(context.getResources().getIdentifier("concord_no_internet", "string", context.getPackageName()))+"\nError Code: UH-"+errorCode;
		}else if(message.contains(NetworkErrorException.class.getName())) {
			message = context.getString(context.getResources().getIdentifier("concord_no_internet", "string", context.getPackageName()))+"\nError Code: NE-"+errorCode;
		}else if(message.contains(SSLException.class.getName())) {
			message = context.getString(context.getResources().getIdentifier("concord_no_internet", "string", context.getPackageName()))+"\nError Code: SSL-"+errorCode;
		}else if(message.contains(SSLPeerUnverifiedException.class.getName())) {
			message = context.getString(context.getResources().getIdentifier("concord_no_internet", "string", context.getPackageName()))+"\nError Code: SSLPU-"+errorCode;
		}else if(message.contains(JSONException.class.getName())) {
			message = context.getString(context.getResources().getIdentifier("concord_no_internet", "string", context.getPackageName()))+"\nError Code: JSON-"+errorCode;
		}else if(message.contains(ConnectTimeoutException.class.getName())) {
			message = context.getString(context.getResources().getIdentifier("concord_no_internet", "string", context.getPackageName()))+"\nError Code: APPTO-"+errorCode;
		}
		
		DialogHelper.popupMessage(
				(Activity)context, 
				"", 
				message, 
				context.getString(R.string.ok), 
				null, 
				null, 
				null, 
				true);			
		
		
	}
}
