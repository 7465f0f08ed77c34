/*
 * Holds string constants that name request and storage keys, grouped by feature, with no behaviour
 * of their own. The values are case-sensitive and mix styles: lower camel case such as "emailId",
 * Pascal case such as "EmailAddress", and snake case such as "screen_name". The constant chosen
 * therefore decides the exact key text. Several constants share one value, so as keys of one
 * HashMap they address the same entry.
 */
package com.belriren.request;

public class PARAMS {
	public static final String TAG_EMAIL_ID = "emailId";
	/**
	 * Differs from TAG_PASSWORD only in the case of its first letter, and a case-sensitive lookup
	 * treats the two as separate keys.
	 */
	public static final String KEY_PASSWORD = "password";
	/**
	 * Same letters as TAG_FIRST_NAME but with a lower-case first letter, so the two are not
	 * interchangeable.
	 */
	public static final String TAG_FIRSTNAME_VERIFICATION = "firstName";

	public static final String TAG_PHONE_NUMBER = "phoneNumber";
	public static final String TAG_FROM_APP = "fromApp";
	/**
	 * Matches TAG_DEVICE_TOKEN except for the case of the first letter.
	 */
	public static final String TAG_DEVICE_TOKEN_VERIFICATION = "deviceToken";
	public static final String KEY_USERNAME = "username";
	public static final String TAG_ID = "ID";
	public static final String TAG_REQNUM = "ReqNum";
	/**
	 * Both the first and last letters differ in case from KEY_USER_ID, so "UserID" and "userId"
	 * are distinct keys.
	 */
	public static final String TAG_USERID = "UserID";
	public static final String KEY_USER_ID = "userId";
	public static final String TAG_REQ_VALUES = "ReqValues";
	public static final String KEY_CCLIST = "cclist";
	public static final String TAG_CUSTOMER_ADDRESS = "CustomerAddress";
	public static final String KEY_FAV_ADDRESSES = "favorite_addresses";
	public static final String KEY_CAR_TYPES_LIST = "cartypeslist";
	public static final String KEY_PROMO_LIST = "promo_list";
	/**
	 * Shares no text with either device-token TAG constant, so it cannot stand in for them.
	 */
	public static final String KEY_DEVICE_TOKEN = "gcm_key";
	public static final String KEY_API_VERSION = "api_version";
	
	public static final String TAG_APP_NAME = "app";
	public static final String TAG_SCREEN_NAME = "screen_name";
	
	
	/**
	 * The KEY_ values in this block are all lower case, some with underscores and some without.
	 */
	public static final String KEY_REMEMBERME = "rememberme";
	public static final String KEY_CUSTINFO = "custinfo";
	public static final String KEY_RECENT_ADDRESSES = "recentaddresses";
	public static final String KEY_UPCOMING_TRIPS_BADGE_COUNT = "upcoming_trips_badge_count";

	public static final String KEY_PHONE_CONTACTS = "phonecontacts";
	public static final String KEY_EMAIL_CONTACTS = "emailcontacts";
	public static final String KEY_GEOCODE_CLIENT_ID = "geoClientId";
	public static final String KEY_GEOCODE_KEY = "googleKey";
	public static final String KEY_PLACES_KEY = "placesKey";

	public static final String KEY_PUSH = "push_data";

	// Contact
	public static final String TAG_FIRST_NAME = "FirstName";
	public static final String TAG_LAST_NAME = "LastName";
	public static final String TAG_COMPANY_NAME = "CompanyName";
	public static final String TAG_ADDRESS = "Address";
	public static final String TAG_PASSWORD = "Password";
	public static final String TAG_NAME = "Name";
	public static final String TAG_ACCOUNT_TYPE = "AccountType";
	public static final String TAG_ACCOUNT_NAME = "AccountName";
	public static final String TAG_ACCOUNT_NUMBER = "AccountNumber";
	public static final String TAG_PRIMARY_SERVICE_AREA = "PrimaryServiceArea";
	public static final String TAG_INDUSTRY = "Industry";
	public static final String TAG_NUM_OF_EMPLOYEE = "NumOfEmployees";
	public static final String TAG_ANNUAL_BUDGET = "AnnualBudget";

	public static final String TAG_ADDITIONAL_NOTE = "AdditionalNote";
	public static final String TAG_ADDITIONAL_INFO = "AdditionalInfo";
	public static final String TAG_PICTURE = "Picture";

	/**
	 * The value is "CCEmailAddress", which does not follow the constant's name; anything that
	 * matches on the text needs this exact value.
	 */
	public static final String TAG_ALT_EMAIL_ADDRESS = "CCEmailAddress";

	public static final String TAG_ALT_PHONE_NUM = "AltPhoneNum";
	public static final String TAG_ALT_COUNTRY_CODE = "AltCountryCode";
	public static final String TAG_BEST_TIME_TO_CALL = "BestTimeToCall";
	public static final String TAG_SEND_AFTER_ARRIVAL = "SendAfterArrival";
	/**
	 * Same value as TAG_ADD_COUNTRY_CODE, so both names produce one key.
	 */
	public static final String TAG_COUNTRY_CODE = "CountryCode";
	public static final String TAG_MOBILE_COUNTRY_CODE = "MobileCountryCode";
	public static final String TAG_MOBILE_NUMBER = "MobileNumber";
	public static final String TAG_PHONE_CONFIRMATION_CODE = "PhoneConfirmationCode";
	public static final String TAG_PROMO_CODE = "PromoCode";
	public static final String TAG_REFERENCE_NUM = "ReferenceNum";
	public static final String TAG_TRIP_TYPE = "TripType";
	public static final String TAG_GPS = "GPS";
	public static final String TAG_FLIGHT_NUMBER = "FlightNumber";
	public static final String TAG_DELIVERY_INSTRUCTION = "DeliveryInstruction";
	public static final String TAG_RECIPIENT_NAME = "RecipientName";
	public static final String TAG_PACKAGE_WEIGHT = "PackageWeight";
	public static final String TAG_PACKAGEINFO = "PackageInfo";
	public static final String TAG_NUM_OF_BAGS = "NumOfBags";
	public static final String TAG_DROPOFF_LOCATION = "DropOffLocation";
	public static final String TAG_ARRIVING_FROM = "ArrivingFrom";
	public static final String TAG_SAVE = "Save";

	// Phone numbers
	public static final String TAG_PHONE_CONTACTS = "PhoneContacts";
	public static final String TAG_NICKNAME = "NickName";
	public static final String TAG_PHONE_NUM = "PhoneNum";
	/**
	 * Same value as TAG_PHONE_NUM; putting either into a map replaces what the other stored.
	 */
	public static final String TAG_ADD_PHONE_NUM = "PhoneNum";
	/**
	 * One of three names for "NickName", along with TAG_NICKNAME and TAG_ADD_EMAIL_NICKNAME.
	 */
	public static final String TAG_ADD_PHONE_NICKNAME = "NickName";
	public static final String TAG_ADD_COUNTRY_CODE = "CountryCode";
	/**
	 * "MobilePhone" is a separate key from TAG_MOBILE_NUMBER's "MobileNumber".
	 */
	public static final String TAG_ADD_MOBILE_PHONE = "MobilePhone";
	public static final String TAG_ADD_SEND_TEXT = "SendText";

	// Registration
	public static final String TAG_VERSIONNUM = "VersionNum";
	public static final String TAG_DEVICE_TOKEN = "DeviceToken";
	public static final String TAG_DEVICE_TYPE = "DeviceType";

	// Email contacts
	public static final String TAG_EMAIL_CONTACTS = "EmailContacts";
	public static final String TAG_EMAIL_ADDRESS = "EmailAddress";
	/**
	 * Same value as TAG_EMAIL_ADDRESS.
	 */
	public static final String TAG_ADD_EMAIL_ADDRESS = "EmailAddress";
	/**
	 * Example: put(TAG_NICKNAME, "a") followed by put(TAG_ADD_EMAIL_NICKNAME, "b") leaves one
	 * entry, "NickName" mapped to "b".
	 */
	public static final String TAG_ADD_EMAIL_NICKNAME = "NickName";

	// Multi stops
	public static final String TAG_HOURS = "Hours";
	public static final String TAG_VALUEENTERED = "ValueEntered";
	public static final String TAG_CAN_CANCEL = "CanCancel";

	// Request Car Min Fare
	public static final String TAG_PARAM = "inParm";
	public static final String TAG_ACCTREQVALUES = "AcctReqValues";
	public static final String TAG_GET_CAR_LIST_PARM = "GetCarListParm";

	// Pickup Details
	public static final String TAG_START_LOCATION = "StartLocation";
	public static final String TAG_FULL_ADDRESS = "FullAddress";
	public static final String TAG_LATITUDE = "Latitude";
	public static final String TAG_LONGITUDE = "Longitude";
	public static final String TAG_ADDRESS_ID = "AddressID";
	public static final String TAG_SPECIAL_REQUEST = "SpecialRequest";
	/**
	 * Lower camel case inside an otherwise Pascal-case group, so the same-style constants nearby
	 * cannot serve as a pattern for this key.
	 */
	public static final String TAG_IS_FAVORITE = "isFavorite";
	public static final String TAG_IS_PERSONAL = "isPersonal";

	// Dropoff Details
	public static final String TAG_END_LOCATION = "EndLocation";
	public static final String TAG_SPEED = "Speed";
	public static final String TAG_BEARING = "Bearing";
	public static final String TAG_PICKUP_LOCATION = "PickupLocation";

	// Profile Address
	public static final String TAG_ALT_PHONE_CONFIRMATION_CODE = "AltPhoneConfirmationCode";

	// Credit Card
	public static final String TAG_CCID = "CCID";
	public static final String TAG_CC_INFO = "CCInfo";
	public static final String TAG_TIP_PERCENTAGE = "TipPercentage";
	/**
	 * The value is "CardNum", not the constant's longer name. AsyncWebServiceLoader's POST branch
	 * logs each key with a masked value, so a key like this can appear in the log but its value
	 * does not.
	 */
	public static final String TAG_CARD_NUMBER = "CardNum";
	public static final String TAG_SECURITY_CODE = "SecurityCode";
	public static final String TAG_CARD_TYPE = "CardType";
	public static final String TAG_EXPIRATION_DATE = "ExpirationDate";
	public static final String TAG_PAYMENT_TYPE = "PaymentType";

	// Current Reserv Details
	public static final String TAG_POSTAL_CODE = "PostalCode";
	public static final String TAG_CAN_CHANGE = "CanChange";
	public static final String TAG_PRICE = "Price";

	// Driver Lat Lng
	public static final String TAG_SCREENTYPE = "ScreenType";

	// Reserv Details
	public static final String TAG_RESNUM = "ResNum";
	public static final String TAG_RES_INFO = "ResInfo";
	public static final String TAG_AIRLINE_NAME = "AirlineName";
	public static final String TAG_AIRPORT_NAME = "AirportName";
	public static final String TAG_TERMINAL_NUM = "TerminalNum";
	/**
	 * IsAirportDO, IsAirportPU and IsAirport are three distinct keys.
	 */
	public static final String TAG_IS_AIRPORT_DO = "IsAirportDO";
	public static final String TAG_DO_AIRLINE_NAME = "DOAirlineName";
	public static final String TAG_DO_AIRPORT_NAME = "DOAirportName";
	public static final String TAG_DO_TERMINAL_NUM = "DOTerminalNum";
	public static final String TAG_DO_FLIGHT_NUM = "DOFlightNum";
	public static final String TAG_IS_AIRPORT_PU = "IsAirportPU";
	public static final String TAG_DO_DEST_AIRPORT = "DODestAirport";
	public static final String TAG_DO_DEST_CITY = "DODestCity";
	public static final String TAG_IS_AIRPORT = "IsAirport";
	public static final String TAG_AIRPORT_PU_POLICY = "AirportPUPolicy";

	public static final String TAG_CAR_TYPE = "CarType";
	public static final String TAG_IS_LOCAL = "IsLocal";
	public static final String TAG_RESTIME = "ResTime";
	public static final String TAG_FROMDATE = "FromDate";
	public static final String TAG_TODATE = "ToDate";
	public static final String TAG_PASS_DRIVER_RATING = "PassDriverRating";
}
