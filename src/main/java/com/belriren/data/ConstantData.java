package com.belriren.data;

/**
 * Values shared across the app: push registration, the device's last position and the web
 * service's address.
 */
public class ConstantData {
	/** Google project number that push registration is made for. */
	public static final String GCM_SENDER_ID = "";
	/** The device's push registration id; empty until push registration answers. */
	public static String GCM_REGISTRATION_ID = "";
	/** Broadcast that hands a received push message, extra "message", to the open screen. */
	public static final String ACTION_GCM_PUSH = "com.belriren.GCM_PUSH";
	/** Signature permission that senders and receivers of ACTION_GCM_PUSH hold: only this app. */
	public static final String PERMISSION_GCM_PUSH = "com.belriren.permission.C2D_MESSAGE";

	/**
	 * These are 0 until the first fix and are then overwritten by each new fix. Requests made
	 * before any fix carry 0,0.
	 */
	public static double LATITUDE = 0;
	public static double LONGITUDE = 0;
	public static double SPEED = 0;
	public static double BEARING = 0;

	/** Base address of the web service; each method name is appended to it. */
	public static String SERVICE_URL = "https://booking.example/mapp/Service.asmx/";
	/** Base address of the map look-ups that GeoUtils makes. */
	public static String MAPS_URL = "https://maps.googleapis.com";
}
