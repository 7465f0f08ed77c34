/*
 * Builds the parameter maps that the app's web service calls send. Each static method fills a
 * fresh JSONObject from its arguments, from values read through CryptoManager's preferences and
 * from the shared location fields in ConstantData. It then serializes that object into a one-entry
 * HashMap under the key "inParm". Most builders append the same device block: DeviceToken from the
 * "gcm_key" preference (falling back to ConstantData.GCM_SENDER_ID), DeviceType "android", and a
 * GPS object from getGPSjsonObject. Builders that act for the stored user read the "userId"
 * preference, which defaults to an empty string. The METHOD_ constants hold service operation
 * names for callers to pair with these maps; no builder reads them, so the map alone does not say
 * which operation it is for.
 */
package com.belriren.request;

import android.content.Context;

import com.belriren.data.CCListData;
import com.belriren.data.ConstantData;
import com.belriren.data.CustomerAddressesData;
import com.belriren.data.EmailContacts;
import com.belriren.data.PhoneContacts;
import com.belriren.data.ResDetailData;
import com.belriren.utils.CryptoManager;
import com.belriren.utils.Log;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and keep no instance state, so the builders can be called from any screen
 * without creating an object. Every call returns a new map and a new JSON tree. The maps hold only
 * the serialized string, so changing the map never affects an earlier request's JSON.
 */
public class WebServiceRequestBuilder extends PARAMS{

	/**
	 * Log tag taken from the class's simple name at class load. It is used by every Log.i call
	 * below that prints a finished request.
	 */
	private static final String TAG=WebServiceRequestBuilder.class.getSimpleName();
	/**
	 * Sent only as the ScreenType field of getLoadVehicleTypesRequest.
	 */
	private static final String SCREEN_TYPE="IPhone5";
	/**
	 * Written as "DeviceType", or as the lowercase "app" key in the mail and SMS builders.
	 * getContactUsRequest is the one builder that sends an empty DeviceType instead of this value.
	 */
	private static final String DEVICE_TYPE="android";
			
	/**
	 * Operation names for the service. They are plain strings with no link to a builder, so a
	 * caller can pair any map with any name. METHOD_FORGOT_PASSWORD and
	 * METHOD_SENDMAILCHANGEPASSWORD are the only values without the "ws_" prefix.
	 */
	public static final String METHOD_ADDCC = "ws_AddCC";
	public static final String METHOD_CANCELRESERVATION = "ws_CancelReservation";
	/**
	 * Holds the same string as METHOD_RESCHANGEPULOCATION, so either constant addresses the same
	 * operation.
	 */
	public static final String METHOD_CHANGE_PU_LOCATION = "ws_ResChangePULocation";
	public static final String METHOD_CONTACT_US = "ws_CorporateContactUs";
	public static final String METHOD_FOLLOW_CUSTOMER_LOCATION = "ws_FollowCustomerLocation";
	public static final String METHOD_FORGOT_PASSWORD = "SendMailForgotPassword";
	public static final String METHOD_GETABOUTUSPAGE = "ws_GetAboutUsPage";
	public static final String METHOD_GETCUSTOMERPICTURE = "ws_GetCustomerPicture";
	public static final String METHOD_GETDRIVERPICTURE = "ws_GetDriverPicture";
	public static final String METHOD_GETFAQPAGE = "ws_GetFAQPage";
	public static final String METHOD_GETHISTORYRIDES = "ws_GetHistoryRides";
	public static final String METHOD_GETRESSTATE = "ws_GetResState";
	public static final String METHOD_GETRIDEDETAIL = "ws_GetRideDetail";
	public static final String METHOD_GETRIDERECEIPT = "ws_GetRideReceipt";
	public static final String METHOD_GETSUPPORTPAGE = "ws_GetSupportPage";
	public static final String METHOD_GETUPCOMINGRIDES = "ws_GetUpcomingRides";
	/**
	 * Holds the same string as METHOD_GET_VEHICLE_LOCATION, so the two names are interchangeable.
	 */
	public static final String METHOD_GETVEHICLELOCATION = "ws_GetVehicleLocation";
	public static final String METHOD_GETVEHICLEPATH = "ws_GetVehiclePath";
	public static final String METHOD_LOADVEHICLETYPES = "ws_LoadVehicleTypes";
	public static final String METHOD_LOGIN = "ws_Login";
	public static final String METHOD_REGISTER = "ws_Register";
	public static final String METHOD_REMOVECC = "ws_RemoveCC";
	public static final String METHOD_RESCANCELREQUEST = "ws_ResCancelRequest";
	public static final String METHOD_RESCHANGEPULOCATION = "ws_ResChangePULocation";
	public static final String METHOD_RESDRIVERWAITFORME = "ws_ResDriverWaitForMe";
	public static final String METHOD_SENDMAILCHANGEPASSWORD = "SendMailChangePassword";
	public static final String METHOD_SETCUSTOMERPICTURE = "ws_SetCustomerPicture";
	public static final String METHOD_UPDATECUSTOMERNAME = "ws_UpdateCustomerName";
	public static final String METHOD_VALIDATEACCTREQ = "ws_ValidateAcctReq";
	public static final String METHOD_VALIDATE_CC = "ws_ValidateCC";
	public static final String METHOD_VERIFY_PROMOCODE="ws_VerifyPromoCode";
	
	public static final String METHOD_BOOK_A_CAR="ws_BookACar";
	public static final String METHOD_GET_CARLIST="ws_GetCarList";
	public static final String METHOD_SET_ADDRESS="ws_SetCustomerAddress";
	public static final String METHOD_GET_ADDRESS="ws_GetCustomerAddresses";
	public static final String METHOD_REMOVE_ADDRESS="ws_RemoveCustomerAddress";
	public static final String METHOD_GET_TERMS="ws_GetTermsPage";
	
	public static final String METHOD_SET_PHONE_NUMBER = "ws_SetPhoneNumber";
	public static final String METHOD_REMOVE_PHONE_NUMBER = "ws_RemovePhoneNumber";
	public static final String METHOD_SET_EMAIL = "ws_SetEmail";
	public static final String METHOD_REMOVE_EMAIL = "ws_RemoveEmail";
	public static final String METHOD_SEND_CONFIRMATION_EMAIL = "ws_SendConfirmationEmailMsg";
	public static final String METHOD_SEND_CONFIRMATION_SMS = "ws_SendConfirmationSMSMsg";
	public static final String METHOD_VERIFY_EMAIL_BY_USER = "ws_VerifyEmailByUser";
	public static final String METHOD_VERIFY_NUMBER_BY_USER = "ws_VerifyPhoneNumberByUser";
	
	public static final String METHOD_GET_VEHICLE_LOCATION = "ws_GetVehicleLocation";
	
	/**
	 * Builds a new location object on each call by reading the four ConstantData fields at that
	 * moment, so a request carries whatever location was stored when it was built, not when it is
	 * sent. Each caller gets its own object, so nesting it in one request never links it to
	 * another. The catch takes any Exception, so on failure a partly filled object is returned
	 * rather than an exception being thrown.
	 */
	private static JSONObject getGPSjsonObject(){
		JSONObject jObjGPS = new JSONObject();
		try {
			jObjGPS.put("Latitude", ConstantData.LATITUDE);
			jObjGPS.put("Longitude", ConstantData.LONGITUDE);
			jObjGPS.put("Speed", ConstantData.SPEED);
			jObjGPS.put("Bearing", ConstantData.BEARING);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jObjGPS;
	}
	
	/**
	 * Login API request parameters
	 * @param mContext
	 * @param emailAddress
	 * @param password
	 * @return HashMap<String, String>
	 */
	public static HashMap<String, String> getLoginRequest(Context mContext,String emailAddress,String password) {
		// Login body: credentials plus the device block. Unlike most builders, this one does not
		// log the serialized JSON.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("EmailAddress", emailAddress);
			jObjReq.put("Password", password);
			// The stored push key is sent as the device token. If "gcm_key" was never saved, the
			// sender id constant is sent in its place, so the field is never missing.
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			// The location goes in as a nested JSON object, not a string, so the serialized form
			// contains {"Latitude":...,"Longitude":...,"Speed":...,"Bearing":...} under "GPS".
			jObjReq.put("GPS", getGPSjsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The service takes its whole payload as one form-style parameter. The JSON text becomes
		// the single value under "inParm", so the map always has exactly one entry.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		return parameters;
	}
	
	/**
	 * ForgotPassword API request parameters
	 * @param emailAddress
	 * @return HashMap<String, String>
	 */
	public static HashMap<String, String> getForgotPasswordRequest(String emailAddress) {
		// Uses lowercase "emailId" and "app" keys, unlike the capitalized keys of the login body,
		// so field names must be copied exactly per builder.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("emailId", emailAddress);
			jObjReq.put("app", DEVICE_TYPE);
			// FirstName is sent as an empty string, so the key is present in the JSON with no name
			// in it.
			jObjReq.put("FirstName", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}

	/**
	 * Get GetCustomerProfilePic request
	 * @param UserID
	 * @return
	 */
	public static HashMap<String, String> getCustomerProfilePicRequest(String UserID) {

		// Carries only UserID, with no device block or location. The resulting JSON is identical
		// to what getRequest builds for the same id.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * MyUpcomingTrips API
	 * @param mContext
	 * @param UserID
	 * @return
	 */
	public static HashMap<String, String> getMyUpcomingTripsRequest(Context mContext, String UserID) {

		// Lists the user's upcoming rides, identified by UserID alone, with the standard device
		// block appended.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 *  GetVehiclePathRequest 
	 * @param mContext
	 * @param UserID
	 * @param ResNum
	 * @return
	 */
	public static HashMap<String, String> getVehiclePathRequest(Context mContext, String UserID, String ResNum) {

		// Reservation-scoped body: UserID and ResNum identify the ride, and the device block
		// follows. Several builders below produce this same five-field shape and differ only in
		// the operation name the caller pairs them with.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("ResNum", ResNum);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/*
	 * GetVehicleLocation
	 */
	public static HashMap<String, String> getVehicleLocationRequest(Context mContext, String UserID, String ResNum) {

		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("ResNum", ResNum);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * LoadVehicleTypes(Car types) API 
	 * @param version
	 * @return
	 */
	public static HashMap<String, String> getLoadVehicleTypesRequest(String version) {

		// Asks for vehicle types by version. There is no user or device data, only VersionNum and
		// the fixed ScreenType.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("VersionNum", version);
			jObjReq.put("ScreenType", SCREEN_TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * MyHistory API
	 * @param mContext
	 * @param UserID
	 * @param FromDate
	 * @param ToDate
	 * @return
	 */
	public static HashMap<String, String> getMyHistoryRequest(Context mContext, String UserID, String FromDate, String ToDate) {

		// FromDate and ToDate are passed through as given, so the caller decides their format. No
		// check is made that FromDate precedes ToDate.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("FromDate", FromDate);
			jObjReq.put("ToDate", ToDate);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * GetRideReceipt API
	 * @param mContext
	 * @param UserID
	 * @param ResNum
	 * @return
	 */
	public static HashMap<String, String> getRideReceiptRequest(Context mContext, String UserID, String ResNum) {

		// Same reservation-scoped shape as getVehiclePathRequest. Only the paired operation name
		// makes it a receipt request.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("ResNum", ResNum);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * Same UserID, ResNum and device block layout as the other reservation builders, for the
	 * driver-wait operation.
	 */
	public static HashMap<String, String> getResDriverWaitForMeRequest(Context mContext, String UserID, String ResNum) {

		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("ResNum", ResNum);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * ResChangePULocation request for a reservation number
	 * @param mContext
	 * @param UserID
	 * @param ResNum
	 * @return
	 */
	public static HashMap<String, String> getResChangePULocationRequest(Context mContext, String UserID, String ResNum) {
		// Identifies only the reservation, with no new pickup address. getChangePULocationRequest
		// is the builder that carries the new PickupLocation object.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("ResNum", ResNum);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * GetDriverPicture API
	 * @param mContext
	 * @param UserID
	 * @param ResNum
	 * @return
	 */
	public static HashMap<String, String> getDriverPictureRequest(Context mContext, String UserID, String ResNum) {
		// Same reservation-scoped payload, used to fetch the driver's picture for that ride.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("ResNum", ResNum);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * ResCancelRequest API
	 * @param mContext
	 * @param UserID
	 * @param ResNum
	 * @return
	 */
	public static HashMap<String, String> getResCancelRequest(Context mContext, String UserID, String ResNum) {
		// Same reservation-scoped payload, for the cancel-request operation.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("ResNum", ResNum);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * CancelReservation API
	 * @param mContext
	 * @param UserID
	 * @param ResNum
	 * @return
	 */
	public static HashMap<String, String> getCancelReservationRequest(Context mContext, String UserID, String ResNum) {
		// Same reservation-scoped payload as getResCancelRequest. The two bodies are
		// indistinguishable, so the METHOD_ name chosen by the caller alone selects the operation.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("ResNum", ResNum);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	
	/**
	 * GetResState API
	 * @param mContext
	 * @param UserID
	 * @param ResNum
	 * @return
	 */
	public static HashMap<String, String> getResStateRequest(Context mContext, String UserID, String ResNum) {
		// Same reservation-scoped payload, used to poll the state of one reservation.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("ResNum", ResNum);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	
	/**
	 * GetTripsDetailRequest API
	 * @param mContext
	 * @param UserID
	 * @param ResNum
	 * @return
	 */
	public static HashMap<String, String> getTripsDetailRequest(Context mContext, String UserID, String ResNum) {
		// Same reservation-scoped payload, for fetching one ride's details.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("ResNum", ResNum);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * SetCustomerProfilePicRequest API
	 * @param UserID
	 * @param PictureBase64
	 * @return
	 */
	public static HashMap<String, String> getSetCustomerProfilePicRequest(String UserID, String PictureBase64) {

		// Picture is expected already Base64-encoded by the caller. It is stored as a plain JSON
		// string, so the whole image text ends up inside "inParm" and in the info log.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("Picture", PictureBase64);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * Request carrying only the UserID
	 * @param UserID
	 * @return
	 */
	
	public static HashMap<String, String> getRequest(String UserID) {

		// Generic body carrying only UserID, for operations that need nothing else. Its output
		// equals getCustomerProfilePicRequest's.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * SendMailChangePassword API
	 * @param emailId
	 * @param firstName
	 * @return
	 */
	public static HashMap<String, String> getSendMailChangePasswordRequest(String emailId,String firstName) {
		// The same three keys as getForgotPasswordRequest, but with a real FirstName instead of
		// the empty one.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("emailId", emailId);
			jObjReq.put("FirstName", firstName);
			jObjReq.put("app", DEVICE_TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * UpdateCustomerName API
	 * @param mContext
	 * @param UserID
	 * @param FirstName
	 * @param LastName
	 * @param MobileCountryCode
	 * @param MobileNumber
	 * @return
	 */
	public static HashMap<String, String> getUpdateCustomerName(Context mContext, String UserID, String FirstName,String LastName, String MobileCountryCode, String MobileNumber) {

		// Sends both name parts and the mobile number split into country code and number, then the
		// device block. Null arguments are passed to put as they are.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("FirstName", FirstName);
			jObjReq.put("LastName",LastName);
			jObjReq.put("MobileCountryCode",MobileCountryCode);
			jObjReq.put("MobileNumber",MobileNumber);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * ContactUs API
	 * @param mContext
	 * @param name
	 * @param phoneNo
	 * @param email
	 * @param companyName
	 * @param industry
	 * @param numberOfEmp
	 * @param primaryServiceArea
	 * @param annualBudget
	 * @param bestTimeToCall
	 * @param additionalInfo
	 * @return
	 */
	public static HashMap<String, String> getContactUsRequest(Context mContext, String name, String phoneNo,String email, 
						String companyName, String industry, String numberOfEmp, String primaryServiceArea, 
						String annualBudget, String bestTimeToCall, String additionalInfo) {

		// Every form field is copied verbatim under its own key; no field is checked or trimmed.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("Name", name);
			jObjReq.put("PhoneNum", phoneNo);
			jObjReq.put("EmailAddress", email);
			jObjReq.put("CompanyName", companyName);
			jObjReq.put("Industry",industry);
			jObjReq.put("NumOfEmployees",numberOfEmp);
			jObjReq.put("PrimaryServiceArea",primaryServiceArea);
			jObjReq.put("AnnualBudget",annualBudget);
			jObjReq.put("BestTimeToCall",bestTimeToCall);
			jObjReq.put("AdditionalInfo",additionalInfo);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			// DeviceType is deliberately sent empty here, unlike every other builder that sets it,
			// which use DEVICE_TYPE.
			jObjReq.put("DeviceType", "");
			jObjReq.put("GPS", getGPSjsonObject());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * Get Terms And Conditions API
	 * @return
	 */
	public static HashMap<String, String> getTermsAndConditionsRequest() {

		// Takes no Context, so it cannot read preferences.
		JSONObject jObjReq = new JSONObject();
		
		try {
			// A fixed literal stands in as the device token, so this request is identical for
			// every device apart from the GPS values.
			jObjReq.put("DeviceToken", "AABBCC2345678567kflorfgtmkldefrtkjhgtfjtbnfrkioplkjturngrth7uyrh");
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * SendConfirmationEmailMsg API
	 * @param mContext
	 * @param firstName
	 * @param email
	 * @return
	 */
	public static HashMap<String, String> getSendConfirmationEmailRequest(Context mContext, String firstName,String email) {

		JSONObject jObjReq = new JSONObject();
		
		try {
			// The mail and SMS builders use lowercase keys ("app", "emailId", "firstName",
			// "deviceToken"), unlike the capitalized keys elsewhere.
			jObjReq.put("app", DEVICE_TYPE);
			jObjReq.put("emailId", email);
			// fromApp is the string "true", not a JSON boolean, so it serializes with quotes.
			jObjReq.put("fromApp", "true"); //marks the request as sent from the app
			jObjReq.put("firstName", firstName);
			jObjReq.put("deviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * SendConfirmationSMSMsg API
	 * @param mContext
	 * @param firstName
	 * @param phoneNumber
	 * @return
	 */
	public static HashMap<String, String> getSendConfirmationSMSRequest(Context mContext, String firstName, String phoneNumber) {
		// Mirrors getSendConfirmationEmailRequest with "phoneNumber" in place of "emailId". It
		// sends no GPS block.
		JSONObject jObjReq = new JSONObject();
		try {
			jObjReq.put("app", DEVICE_TYPE);
			jObjReq.put("phoneNumber", phoneNumber);
			jObjReq.put("fromApp", "true"); //marks the request as sent from the app
			jObjReq.put("firstName", firstName);
			jObjReq.put("deviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	
	/**
	 * VerifyEmailByUser API
	 * @param mContext
	 * @param email
	 * @return
	 */
	public static HashMap<String, String> getVerifyEmailByUserRequest(Context mContext, String email) {

		// Same lowercase key set as the confirmation email request but without firstName.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("app", DEVICE_TYPE);
			jObjReq.put("emailId", email);
			jObjReq.put("fromApp", "true"); //marks the request as sent from the app
			jObjReq.put("deviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * VerifyPhoneNumberByUser API
	 * @param mContext
	 * @param phoneNumber
	 * @return
	 */
	public static HashMap<String, String> getVerifySMSRequest(Context mContext, String phoneNumber) {
		// Same as getVerifyEmailByUserRequest with "phoneNumber" instead of "emailId".
		JSONObject jObjReq = new JSONObject();
		try {
			jObjReq.put("app", DEVICE_TYPE);
			jObjReq.put("phoneNumber", phoneNumber);
			jObjReq.put("fromApp", "true"); //marks the request as sent from the app
			jObjReq.put("deviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * Register User API
	 * Adds device and GPS info (and CCInfo if given) to the user info object
	 * @param mContext
	 * @param jObjUserInfo
	 * @param jObjCCInfo
	 * @return
	 */
	
	public static HashMap<String, String> getRegisterUserRequest(Context mContext, JSONObject jObjUserInfo, JSONObject jObjCCInfo) {

		// The new object is immediately replaced by the caller's jObjUserInfo, so the puts below
		// write into the caller's own object. Calling this twice with the same object overwrites
		// the same keys rather than nesting them.
		JSONObject jObjReq = new JSONObject();
		jObjReq = jObjUserInfo;
		try {
			// If jObjUserInfo is null, this put throws NullPointerException, which the
			// JSONException catch does not handle.
			jObjReq.put("DeviceType",DEVICE_TYPE);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("GPS", getGPSjsonObject());
			// CCInfo is added only when card data was given, so registering without a card leaves
			// the key out entirely.
			if(jObjCCInfo != null)
			jObjReq.put("CCInfo", jObjCCInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Not logged, unlike most builders.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		return parameters;
	}
	
	/**
	 * Edit registration request for the stored user
	 * @param mContext
	 * @param firstName
	 * @param lastName
	 * @param mobileNumber
	 * @return
	 */
	public static HashMap<String, String> getEditRegistrationRequest(Context mContext,  String firstName, String lastName, String mobileNumber) {

		JSONObject jObjReq = new JSONObject();
		try {
			// The user id comes from preferences, not from a parameter, so this only works after
			// the id has been stored; otherwise an empty UserID is sent.
			CryptoManager prefManager = CryptoManager.getInstance(mContext);
			jObjReq.put("UserID", prefManager.getPrefs().getString("userId",""));
			jObjReq.put("FirstName", firstName);
			jObjReq.put("LastName",lastName);
			jObjReq.put("MobileNumber",mobileNumber);
			jObjReq.put("DeviceType",DEVICE_TYPE);
			jObjReq.put("DeviceToken", prefManager.getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("GPS", getGPSjsonObject());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * ValidateCC API (verifyCCRequest)
	 * CCInfo param
	 * @param userId
	 * @param jObjCCInfo
	 * @return
	 */
	public static HashMap<String, String> getVerifyCCRequest(String userId,JSONObject jObjCCInfo) {

		// Card check body: the given user id and the caller's CCInfo object nested as is. There is
		// no device block, and the result is not logged.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", userId);
			jObjReq.put("CCInfo", jObjCCInfo);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		return parameters;
	}
	
	/**
	 * Saves one address for the stored user. Its nesting is CustomerAddress > Address > GPS. The
	 * device location in the top-level GPS and the address's own coordinates are separate objects.
	 */
	public static HashMap<String, String> getFavoriteAddressRequest(Context mContext, CustomerAddressesData data) {

		JSONObject jObjReq = new JSONObject();
		
		try {
			CryptoManager prefManager = CryptoManager.getInstance(mContext);
			jObjReq.put("UserID", prefManager.getPrefs().getString("userId",""));
			jObjReq.put("DeviceToken", prefManager.getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
			
			JSONObject jObjCustomerAddress = new JSONObject();
			
			jObjCustomerAddress.put("NickName", data.getNickName());
			jObjCustomerAddress.put("AddressID", data.getAddressID());
			// Booleans become "Y"/"N" strings; for example, isFavorite() true serializes as
			// "isFavorite":"Y".
			jObjCustomerAddress.put("isFavorite", data.isFavorite()?"Y":"N");
			
			JSONObject jObjAddress = new JSONObject();
			jObjAddress.put("ReferenceNum", data.getAddress().getReferenceNum());
			jObjAddress.put("PostalCode", data.getAddress().getPostalCode());
			jObjAddress.put("FullAddress", data.getAddress().getFullAddress());
			jObjAddress.put("IsAirport", data.getAddress().isAirport()?"Y":"N");
			
			// Unlike the pickup and drop-off GPS blocks in the trip builders, this one copies the
			// address's stored Speed and Bearing instead of the fixed "0" and "-1".
			JSONObject jObjGPS = new JSONObject();
			// Each getter chain requires data, its Address and that Address's GPS to be non-null;
			// a null link throws NullPointerException past the JSONException catch.
			jObjGPS.put("Latitude", data.getAddress().getGPS().getLatitude());
			jObjGPS.put("Longitude", data.getAddress().getGPS().getLongitude());
			jObjGPS.put("Speed", data.getAddress().getGPS().getSpeed());
			jObjGPS.put("Bearing", data.getAddress().getGPS().getBearing());
			
			jObjAddress.put("GPS", jObjGPS);
			
			jObjCustomerAddress.put("Address", jObjAddress);
			jObjReq.put("CustomerAddress", jObjCustomerAddress);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	public static HashMap<String, String> getAddressRequest(Context mContext) {

		// Fetches the stored user's addresses: only UserID and the device block.
		JSONObject jObjReq = new JSONObject();
		
		try {
			CryptoManager prefManager = CryptoManager.getInstance(mContext);
			jObjReq.put("UserID", prefManager.getPrefs().getString("userId",""));
			jObjReq.put("DeviceToken", prefManager.getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * AddCC API
	 * CCInfo param
	 * @param mContext
	 * @param jObjCCInfo
	 * @return
	 */
	public static HashMap<String, String> getAddCCRequest(Context mContext, JSONObject jObjCCInfo) {

		// Adds a card for the stored user. The caller's CCInfo object is nested without a device
		// block, and the result is not logged.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", CryptoManager.getInstance(mContext).getPrefs().getString("userId",""));
			jObjReq.put("CCInfo", jObjCCInfo);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		return parameters;
	}
	
	/**
	 * AddPhoneNumber API
	 * @param mContext
	 * @param mPhoneContacts
	 * @return
	 */
	public static HashMap<String, String> getAddPhoneNumberRequest(Context mContext, PhoneContacts mPhoneContacts) {

		// Contact number fields are copied from PhoneContacts as the getters return them, then the
		// device block is appended.
		JSONObject jObjReq = new JSONObject();
		
		try {
			CryptoManager prefManager = CryptoManager.getInstance(mContext);
			jObjReq.put("UserID", prefManager.getPrefs().getString("userId",""));
			jObjReq.put("PhoneNum", mPhoneContacts.getPhoneNum());
			jObjReq.put("NickName", mPhoneContacts.getNickName());
			jObjReq.put("MobilePhone", mPhoneContacts.getMobilePhone());
			jObjReq.put("CountryCode", mPhoneContacts.getCountryCode());
			jObjReq.put("SendText", mPhoneContacts.getSendText());
			jObjReq.put("DeviceToken", prefManager.getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
		
	/**
	 * RemovePhoneNumber API
	 * @param mContext
	 * @param mPhoneContacts
	 * @return
	 */
	public static HashMap<String, String> getRemovePhoneNumberRequest(Context mContext, PhoneContacts mPhoneContacts) {

		// Builds the same fields as getAddPhoneNumberRequest, so whether a number is added or
		// removed depends only on the METHOD_ name paired with the map.
		JSONObject jObjReq = new JSONObject();
		
		try {
			CryptoManager prefManager = CryptoManager.getInstance(mContext);
			jObjReq.put("UserID", prefManager.getPrefs().getString("userId",""));
			jObjReq.put("PhoneNum", mPhoneContacts.getPhoneNum());
			jObjReq.put("NickName", mPhoneContacts.getNickName());
			jObjReq.put("MobilePhone", mPhoneContacts.getMobilePhone());
			jObjReq.put("CountryCode", mPhoneContacts.getCountryCode());
			jObjReq.put("SendText", mPhoneContacts.getSendText());
			jObjReq.put("DeviceToken", prefManager.getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * AddEmail API
	 * @param mContext
	 * @param mEmailContacts
	 * @return
	 */
	public static HashMap<String, String> getAddEmailRequest(Context mContext, EmailContacts mEmailContacts) {

		JSONObject jObjReq = new JSONObject();
		
		try {
			CryptoManager prefManager = CryptoManager.getInstance(mContext);
			jObjReq.put("UserID", prefManager.getPrefs().getString("userId",""));
			jObjReq.put("EmailAddress", mEmailContacts.getEmailAddress().toString().trim());
			jObjReq.put("NickName", mEmailContacts.getNickName().toString().trim());
			jObjReq.put("DeviceToken", prefManager.getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
		
	/**
	 * RemoveEmail API
	 * @param mContext
	 * @param mEmailContacts
	 * @return
	 */
	public static HashMap<String, String> getRemoveEmailRequest(Context mContext, EmailContacts mEmailContacts) {

		// Same trimmed fields as getAddEmailRequest; only the paired operation name differs.
		JSONObject jObjReq = new JSONObject();
		
		try {
			CryptoManager prefManager = CryptoManager.getInstance(mContext);
			jObjReq.put("UserID", prefManager.getPrefs().getString("userId",""));
			jObjReq.put("EmailAddress", mEmailContacts.getEmailAddress().toString().trim());
			jObjReq.put("NickName", mEmailContacts.getNickName().toString().trim());
			jObjReq.put("DeviceToken", prefManager.getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * RemoveCC API
	 * CCInfo param
	 * @param mContext
	 * @param mCcListData
	 * @return
	 */
	public static HashMap<String, String> getRemoveCCRequest(Context mContext, CCListData mCcListData) {

		// Rebuilds the full card record from CCListData for the stored user. It is not logged and
		// has no device block.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", CryptoManager.getInstance(mContext).getPrefs().getString("userId",""));
			
			JSONObject jsonCCInfo = new JSONObject();
			jsonCCInfo.put("CardType", mCcListData.getCardType());
			jsonCCInfo.put("ExpirationDate", mCcListData.getExpirationDate());
			jsonCCInfo.put("CardNum", mCcListData.getCardNum());
			jsonCCInfo.put("SecurityCode", mCcListData.getSecurityCode());
			jsonCCInfo.put("PostalCode", mCcListData.getPostalCode());
			jsonCCInfo.put("ID", mCcListData.getID());
			// isPersonal becomes "Y" or "N", the same convention as the other flag fields.
			jsonCCInfo.put("isPersonal", mCcListData.isPersonal()?"Y":"N");
						
			jObjReq.put("CCInfo", jsonCCInfo);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		return parameters;
	}
	
	/**
	 * ValidateAcctReq API
	 * AcctReqValues param
	 * @param mContext
	 * @param jsonAcctReqValues
	 * @return
	 */
	public static HashMap<String, String> getValidateAcctReqRequest(Context mContext, JSONArray jsonAcctReqValues) {

		// The AcctReqValues array is nested as given, with no copying or validation of its
		// entries.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", CryptoManager.getInstance(mContext).getPrefs().getString("userId",""));
			jObjReq.put("AcctReqValues", jsonAcctReqValues);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * ResDetailData param
	 * @param mContext
	 * @param data
	 * @return
	 */
	public static HashMap<String, String> getCarTypeRequest(Context mContext, ResDetailData data) {

		// Builds a car list query from a reservation draft. The device block comes first, followed
		// by trip flags, start and end locations, account type, timing and special requests.
		// getVerifyPromoCodeRequest nests a near copy of this body.
		JSONObject jObjReq = new JSONObject();
		
		try {
			CryptoManager prefManager = CryptoManager.getInstance(mContext);
			jObjReq.put("UserID", prefManager.getPrefs().getString("userId",""));
			jObjReq.put("DeviceToken", prefManager.getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
						
			// Boolean trip flags are sent as "Y"/"N" strings.
			jObjReq.put("IsAirportDO", data.getIsAirportDO()?"Y":"N");
			
			JSONObject jObjGPS = new JSONObject();
			jObjGPS.put("Latitude", data.getPickupLocation().getGPS().getLatitude());
			jObjGPS.put("Longitude", data.getPickupLocation().getGPS().getLongitude());
			// Bearing and Speed are fixed strings ("-1" and "0") rather than values from the
			// pickup GPS. Only latitude and longitude come from the location.
			jObjGPS.put("Bearing", "-1");
			jObjGPS.put("Speed", "0");
			JSONObject jObStartLoc = new JSONObject();
			jObStartLoc.put("GPS", jObjGPS);
			jObStartLoc.put("PostalCode", data.getPickupLocation().getPostalCode());
			jObStartLoc.put("FullAddress", data.getPickupLocation().getFullAddress());
			
			jObjReq.put("StartLocation", jObStartLoc);
			
			// AccountType is derived from the personal flag: getIsPersonal() true gives "1", false
			// gives "2".
			jObjReq.put("AccountType", data.getIsPersonal()?"1":"2");
			jObjReq.put("AirportPUPolicy", data.getAirportPUPolicy());
			jObjReq.put("IsLocal", data.getIsLocal()?"Y":"N");
			jObjReq.put("Hours", data.getHours());
			jObjReq.put("ResTime", data.getResTime());
			
			// Copies each special request string in list order. An empty list yields
			// "SpecialRequest":[], and a null list throws NullPointerException, which is not
			// caught.
			JSONArray jArray = new JSONArray();
	        for (int i = 0; i < data.getSpecialRequest().size(); i++) {
	        	jArray.put(data.getSpecialRequest().get(i));
	        }
	        
			
			jObjReq.put("SpecialRequest", jArray);
			jObjReq.put("TripType", data.getTripType());
			
			// Drop-off coordinates get the same fixed Bearing and Speed as the pickup block above.
			JSONObject jObjGPS1 = new JSONObject();
			jObjGPS1.put("Latitude", data.getDropOffLocation().getGPS().getLatitude());
			jObjGPS1.put("Longitude", data.getDropOffLocation().getGPS().getLongitude());
			jObjGPS1.put("Bearing", "-1");
			jObjGPS1.put("Speed", "0");
			JSONObject jObEndLoc = new JSONObject();
			jObEndLoc.put("GPS", jObjGPS1);
			jObEndLoc.put("PostalCode", data.getDropOffLocation().getPostalCode());
			jObEndLoc.put("FullAddress", data.getDropOffLocation().getFullAddress());
			
			jObjReq.put("EndLocation", jObEndLoc);			
			
			jObjReq.put("IsAirportPU", data.getIsAirportPU()?"Y":"N");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * BookACar
	 * @param mContext
	 * @param data
	 * @return
	 */
	public static HashMap<String, String> getBookACarRequest(Context mContext, ResDetailData data) {

		// Booking body: the device block sits at the top level, and every reservation field goes
		// inside a nested ResInfo object, which is attached last. A JSONException partway through
		// therefore sends only the device block.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
						
			// The reservation fields come from data, and UserID is taken from data.getUserID(),
			// not from preferences.
			JSONObject jObjResInfo = new JSONObject();
			jObjResInfo.put("UserID", data.getUserID());
			jObjResInfo.put("FirstName", data.getFirstName());
			jObjResInfo.put("LastName", data.getLastName());
			jObjResInfo.put("isPersonal", data.getIsPersonal()?"Y":"N");
			jObjResInfo.put("CCID", data.getCCID());
			jObjResInfo.put("PaymentType", data.getPaymentType());
			jObjResInfo.put("TripType", data.getTripType());
			jObjResInfo.put("Hours", data.getHours());
			jObjResInfo.put("TipPercentage", data.getTipPercentage());
			jObjResInfo.put("PromoCode", data.getPromoCode());
			jObjResInfo.put("CarType", data.getCarType());
			// CanCancel, PassDriverRating, ResNum and CanChange are fixed values for a new
			// booking: "N", "0", an empty string and "N".
			jObjResInfo.put("CanCancel", "N");
			jObjResInfo.put("PassDriverRating", "0");
			jObjResInfo.put("ResNum", "");
			jObjResInfo.put("IsLocal", data.getIsLocal()?"Y":"N");
			jObjResInfo.put("CanChange", "N");
			jObjResInfo.put("ResTime", data.getResTime());
			jObjResInfo.put("AdditionalNote", data.getAdditionalNote());
			jObjResInfo.put("IsAirportPU", data.getIsAirportPU()?"Y":"N");
			jObjResInfo.put("AirlineName", data.getAirlineName());
			jObjResInfo.put("AirportName", data.getAirportName());
			jObjResInfo.put("FlightNumber", data.getFlightNumber());
			jObjResInfo.put("TerminalNum", data.getTerminalNum());
			jObjResInfo.put("ArrivingFrom", data.getArrivingFrom());
			jObjResInfo.put("AirportPUPolicy", data.getAirportPUPolicy());
			jObjResInfo.put("IsAirportDO", data.getIsAirportDO()?"Y":"N");
			jObjResInfo.put("SendAfterArrival", data.getSendAfterArrival());
			jObjResInfo.put("NumOfBags", data.getNumOfBags());
			jObjResInfo.put("PhoneNum", data.getPrimaryPhoneNum());
			jObjResInfo.put("CountryCode", data.getPrimaryCountryCode());
			jObjResInfo.put("AltPhoneNum", data.getAltPhoneNum());
			jObjResInfo.put("AltCountryCode", data.getAltCountryCode());
			jObjResInfo.put("EmailAddress", data.getPrimaryEmail());
			jObjResInfo.put("CCEmailAddress", data.getAltEmail());
			// The phone confirmation code keys are filled from the primary and alternate contact
			// method getters.
			jObjResInfo.put("PhoneConfirmationCode", data.getPrimaryContactMethod());
			jObjResInfo.put("AltPhoneConfirmationCode", data.getAltContactMethod());
			jObjResInfo.put("DOAirlineName", data.getDOAirlineName());
			jObjResInfo.put("DOAirportName", data.getDOAirportName());
			jObjResInfo.put("DOTerminalNum", data.getDOTerminalNum());
			jObjResInfo.put("DODestAirport", data.getDODestAirport());
			jObjResInfo.put("DODestCity", data.getDODestCity());
			jObjResInfo.put("DOFlightNum", data.getDOFlightNum());
			
			// ReqValues is always a four-entry array in the fixed order ReqValue1 to ReqValue4,
			// whatever those values are.
			JSONArray jArrayReqValues = new JSONArray();
			jArrayReqValues.put(data.getReqValue1());
			jArrayReqValues.put(data.getReqValue2());
			jArrayReqValues.put(data.getReqValue3());
			jArrayReqValues.put(data.getReqValue4());
			
			jObjResInfo.put("ReqValues", jArrayReqValues);
	
			
			//PickupLocation
			JSONObject jObjPULoc = new JSONObject();
			// The pickup block includes ReferenceNum, which getCarTypeRequest's StartLocation
			// omits.
			jObjPULoc.put("ReferenceNum", data.getPickupLocation().getReferenceNum());
			jObjPULoc.put("PostalCode", data.getPickupLocation().getPostalCode());
			jObjPULoc.put("FullAddress", data.getPickupLocation().getFullAddress());
			
			//PULoc GPS
			JSONObject jObjGPS = new JSONObject();
			jObjGPS.put("Latitude", data.getPickupLocation().getGPS().getLatitude());
			jObjGPS.put("Longitude", data.getPickupLocation().getGPS().getLongitude());
			// Same fixed Bearing "-1" and Speed "0" as in the other trip builders.
			jObjGPS.put("Bearing", "-1");
			jObjGPS.put("Speed", "0");
			jObjPULoc.put("GPS", jObjGPS);
			jObjResInfo.put("PickupLocation", jObjPULoc);
			
			//DropOffLocation
			JSONObject jObjDOLoc = new JSONObject();
			jObjDOLoc.put("ReferenceNum", data.getDropOffLocation().getReferenceNum());
			jObjDOLoc.put("PostalCode", data.getDropOffLocation().getPostalCode());
			jObjDOLoc.put("FullAddress", data.getDropOffLocation().getFullAddress());
			
			//DOLoc GPS
			JSONObject jObjGPS1 = new JSONObject();
			jObjGPS1.put("Latitude", data.getDropOffLocation().getGPS().getLatitude());
			jObjGPS1.put("Longitude", data.getDropOffLocation().getGPS().getLongitude());
			jObjGPS1.put("Bearing", "-1");
			jObjGPS1.put("Speed", "0");
			jObjDOLoc.put("GPS", jObjGPS1);
			jObjResInfo.put("DropOffLocation", jObjDOLoc);
			

			
			//PackageInfo
			JSONObject jObjPackageInfo = new JSONObject();
			// PackageInfo is always included, so data.getPackageInfo() must be non-null even for
			// trips without a package; otherwise NullPointerException escapes.
			jObjPackageInfo.put("PhoneNum", data.getPackageInfo().getPhoneNum());
			jObjPackageInfo.put("RecipientName", data.getPackageInfo().getRecipientName());
			jObjPackageInfo.put("DeliveryInstruction", data.getPackageInfo().getDeliveryInstruction());
			jObjPackageInfo.put("PackageWeight", data.getPackageInfo().getPackageWeight());
			jObjResInfo.put("PackageInfo", jObjPackageInfo);
			
			JSONArray jArraySpeReq = new JSONArray();
			// Reads the special request list once into a local, unlike the other builders, which
			// call the getter on each pass.
			List<String> list = data.getSpecialRequest();
			for (int i = 0; i < list.size(); i++) {
				jArraySpeReq.put(list.get(i));
			}
			jObjResInfo.put("SpecialRequest", jArraySpeReq);
			
			jObjReq.put("ResInfo", jObjResInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * VerifyPromoCode
	 * @param mContext
	 * @param data
	 * @param promoCode
	 * @param price
	 * @return
	 */
	public static HashMap<String, String> getVerifyPromoCodeRequest(Context mContext, ResDetailData data,String promoCode,double price) {

		// Top level: promo code, price and car type with the device block. GetCarListParm nests
		// the car list query, so the service can price the same trip.
		JSONObject jObjReq = new JSONObject();
		
		try {
			CryptoManager prefManager = CryptoManager.getInstance(mContext);
			jObjReq.put("UserID", prefManager.getPrefs().getString("userId",""));
			jObjReq.put("DeviceToken", prefManager.getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("PromoCode", promoCode);
			jObjReq.put("DeviceType", DEVICE_TYPE);
			// Price goes in as a JSON number, not a string, unlike most other values here.
			jObjReq.put("Price", price);
			jObjReq.put("GPS", getGPSjsonObject());
			jObjReq.put("CarType", data.getCarType());
			
			// GetCarListParm
			JSONObject jObjCarParam = new JSONObject();
			// The nested parameters repeat UserID, DeviceType and DeviceToken from preferences, so
			// these appear both at the top level and inside GetCarListParm.
			jObjCarParam.put("UserID", prefManager.getPrefs().getString("userId",""));
			jObjCarParam.put("IsAirportDO", data.getIsAirportDO()?"Y":"N");
			jObjCarParam.put("DeviceType", DEVICE_TYPE);
			// AccountType comes straight from data.getAccountType() here, whereas
			// getCarTypeRequest derives "1"/"2" from the personal flag. The two can disagree if
			// the draft's fields are out of step.
			jObjCarParam.put("AccountType", data.getAccountType());
			jObjCarParam.put("AirportPUPolicy", data.getAirportPUPolicy());
			jObjCarParam.put("IsLocal", data.getIsLocal()?"Y":"N");
			jObjCarParam.put("Hours", data.getHours());
			jObjCarParam.put("ResTime", data.getResTime());
			
			
			JSONArray jArray = new JSONArray();
	        for (int i = 0; i < data.getSpecialRequest().size(); i++) {
	        	jArray.put(data.getSpecialRequest().get(i));
	        }
			jObjCarParam.put("SpecialRequest", jArray);
			
			jObjCarParam.put("TripType", data.getTripType());
			jObjCarParam.put("DeviceToken", prefManager.getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			// A second getGPSjsonObject call creates a separate object. Both GPS blocks read
			// ConstantData at build time, so they normally hold the same values.
			jObjCarParam.put("GPS", getGPSjsonObject());
			jObjCarParam.put("IsAirportPU", data.getIsAirportPU()?"Y":"N");
			
			//StartLocation
			JSONObject jObjGPS = new JSONObject();
			// Start and end locations are built the same way as in getCarTypeRequest, with the
			// fixed Bearing and Speed strings.
			jObjGPS.put("Latitude", data.getPickupLocation().getGPS().getLatitude());
			jObjGPS.put("Longitude", data.getPickupLocation().getGPS().getLongitude());
			jObjGPS.put("Bearing", "-1");
			jObjGPS.put("Speed", "0");
			JSONObject jObStartLoc = new JSONObject();
			jObStartLoc.put("GPS", jObjGPS);
			jObStartLoc.put("PostalCode", data.getPickupLocation().getPostalCode());
			jObStartLoc.put("FullAddress", data.getPickupLocation().getFullAddress());
			jObjCarParam.put("StartLocation", jObStartLoc);
			
			//EndLocation
			JSONObject jObjGPS1 = new JSONObject();
			jObjGPS1.put("Latitude", data.getDropOffLocation().getGPS().getLatitude());
			jObjGPS1.put("Longitude", data.getDropOffLocation().getGPS().getLongitude());
			jObjGPS1.put("Bearing", "-1");
			jObjGPS1.put("Speed", "0");
			JSONObject jObEndLoc = new JSONObject();
			jObEndLoc.put("GPS", jObjGPS1);
			jObEndLoc.put("PostalCode", data.getDropOffLocation().getPostalCode());
			jObEndLoc.put("FullAddress", data.getDropOffLocation().getFullAddress());
			jObjCarParam.put("EndLocation", jObEndLoc);			
			
			jObjReq.put("GetCarListParm", jObjCarParam);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * UploadGpsLocation API
	 * @param mContext
	 * @param UserID
	 * @param ResNum
	 * @return
	 */
	
	public static HashMap<String, String> getUploadGPSLocationRequest(Context mContext, String UserID, String ResNum) {

		// Same reservation-scoped shape as getVehiclePathRequest. The location being reported is
		// the GPS block read from ConstantData when the request is built.
		JSONObject jObjReq = new JSONObject();
		
		try {
			jObjReq.put("UserID", UserID);
			jObjReq.put("ResNum", ResNum);
			jObjReq.put("DeviceToken", CryptoManager.getInstance(mContext).getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			jObjReq.put("GPS", getGPSjsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}
	
	/**
	 * ResChangePULocation API
	 * @param mContext
	 * @param data
	 * @return
	 */
	public static HashMap<String, String> getChangePULocationRequest(Context mContext, ResDetailData data) {

		// Carries the new pickup for an existing reservation: ResNum and the airport details from
		// data, plus a PickupLocation object. The user id comes from preferences rather than from
		// data.
		JSONObject jObjReq = new JSONObject();
		
		try {
			CryptoManager prefManager = CryptoManager.getInstance(mContext);
			jObjReq.put("UserID", prefManager.getPrefs().getString("userId",""));
			jObjReq.put("DeviceToken", prefManager.getPrefs().getString("gcm_key",ConstantData.GCM_SENDER_ID));
			jObjReq.put("DeviceType", DEVICE_TYPE);
			
			jObjReq.put("ResNum", data.getResNum());
			jObjReq.put("GPS", getGPSjsonObject());
			jObjReq.put("IsAirportPU", data.getIsAirportPU()?"Y":"N");
			jObjReq.put("AirlineName", data.getAirlineName());
			jObjReq.put("AirportName", data.getAirportName());
			jObjReq.put("FlightNumber", data.getFlightNumber());
			jObjReq.put("TerminalNum", data.getTerminalNum());
			jObjReq.put("ArrivingFrom", data.getArrivingFrom());
			jObjReq.put("AirportPUPolicy", data.getAirportPUPolicy());
			
			
			//PickupLocation
			JSONObject jObjPULoc = new JSONObject();
			// Same pickup layout as in getBookACarRequest, including ReferenceNum, and it requires
			// the pickup location and its GPS to be non-null.
			jObjPULoc.put("ReferenceNum", data.getPickupLocation().getReferenceNum());
			jObjPULoc.put("PostalCode", data.getPickupLocation().getPostalCode());
			jObjPULoc.put("FullAddress", data.getPickupLocation().getFullAddress());
			
			//PULoc GPS
			JSONObject jObjGPS = new JSONObject();
			jObjGPS.put("Latitude", data.getPickupLocation().getGPS().getLatitude());
			jObjGPS.put("Longitude", data.getPickupLocation().getGPS().getLongitude());
			// Bearing and Speed are again the fixed strings "-1" and "0", not values from data.
			jObjGPS.put("Bearing", "-1");
			jObjGPS.put("Speed", "0");
			jObjPULoc.put("GPS", jObjGPS);
			
			jObjReq.put("PickupLocation", jObjPULoc);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("inParm", jObjReq.toString());
		Log.i(TAG, jObjReq.toString());
		return parameters;
	}

	
	
}
