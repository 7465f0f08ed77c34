/*
 * Holds one reservation's full details as a serializable bean, with each value read and written
 * through a matching getter and setter that have no checks or side effects. Most values are
 * strings that start empty or with a fixed default rather than null. The nested pickup, drop-off,
 * package and vehicle objects and the special-request list are created up front, so a new object
 * can be read without null checks. Four yes/no fields are stored as text but read back as
 * booleans, true only for "Y" in any case. Getters hand back the stored references, so a caller
 * that edits a returned list or nested object changes this reservation directly.
 */
package com.belriren.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResDetailData implements Serializable 
{
	/**
	 * Fixed version stamp for Java serialization; changing it makes instances serialized under the
	 * old value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -2743977518486443571L;
	/**
	 * IsPersonal starts "N" and IsLocal starts "Y", so getIsPersonal reads false and getIsLocal
	 * reads true until set; Hours holds a number as text and starts at "0".
	 */
	private String ResNum = "", UserID = "", FirstName = "", LastName = "", PhoneCountryCode = "", PhoneNum = "", IsPersonal = "N", EmailAddress = "", TripType = "", Hours = "0", ResTime = "", IsLocal = "Y";
	private String PrimaryPhoneNum = "",PrimaryCountryCode = "",AltPhoneNum = "",AltCountryCode = "",PrimaryEmail = "",AltEmail = "",PrimaryContactMethod = "",AltContactMethod = "";
	/**
	 * Plain doubles with no range check anywhere in this class; both start at 0, and
	 * setTipPercentage does not compare one against the other.
	 */
	private double DefaultTipPct = 0, TipPercentage = 0;
	/**
	 * Created eagerly, so getPickupLocation returns a usable object unless a caller stores null
	 * through the setter; serializing this object needs the nested type to be serializable too.
	 */
	private PickupLocationData PickupLocation = new PickupLocationData();
	/**
	 * IsAirportPU starts "N", so getIsAirportPU is false until "Y" is stored; the airport pickup
	 * fields after it are kept as set whatever the flag says.
	 */
	private String IsAirportPU = "N", AirportName = "", AirlineName = "", FlightNumber = "", TerminalNum = "", ArrivingFrom = "", AirportPUPolicy = "", SendAfterArrival = "", NumOfBags = "";
	/**
	 * Reuses the pickup location type for the drop-off point, also created eagerly.
	 */
	private PickupLocationData DropOffLocation = new PickupLocationData();
	/**
	 * Drop-off mirror of the airport pickup fields; IsAirportDO starts "N", so getIsAirportDO is
	 * false by default.
	 */
	private String IsAirportDO = "N", DOAirportName = "", DOAirlineName = "", DOFlightNum = "", DOTerminalNum = "", DODestAirport = "", DODestCity = "";
	/**
	 * Starts as an empty ArrayList; serializing this object needs whatever list is stored here to
	 * be serializable, as ArrayList is.
	 */
	private List<String>  SpecialRequest = new ArrayList<String>();
	private PackageInfoData PackageInfo = new PackageInfoData();
	private String AdditionalNote = "";
	/**
	 * CCID starts as "0" rather than empty; nothing here parses it as a number.
	 */
	private String PaymentType = "", CCID = "0", CarType = "";
	private String PromoCode = "";
	private VehicleInfoData VehicleInfo = new VehicleInfoData();
	private String PassDriverRating = "", PassComment = "";
	/**
	 * CanCancel and CanChange start "N", but unlike the Is flags their getters return the raw
	 * text, so callers compare it themselves.
	 */
	private String ResState = "", ResStatus = "", CanCancel = "N", CanChange = "N";

	//for other use
	private String VehicleID = "";
	/**
	 * Kept apart from the vehicle data inside VehicleInfo; this class does not copy values between
	 * the two.
	 */
	private String ETA = "";
	private String CCNumber = "";
	private String carName = "";
	private String baseFare = "";
	private String description = "";
	private String accountType = "";
	/**
	 * Real booleans, unlike the Y/N text flags above; all start false.
	 */
	private boolean fromCorporateCC = false;
	
	private boolean tipAllowed = false;
	private boolean promoAllowed = false;
	
	//for request
	private String reqValue1 = "", reqValue2 = "", reqValue3 = "", reqValue4 = "", reqValue5 = "";

	public String getResNum() 
	{
		return ResNum;
	}
	public void setResNum(String resNum) 
	{
		ResNum = resNum;
	}
	public String getUserID() 
	{
		return UserID;
	}
	public void setUserID(String userID) 
	{
		UserID = userID;
	}
	public String getFirstName() 
	{
		return FirstName;
	}
	public void setFirstName(String firstName) 
	{
		FirstName = firstName;
	}
	public String getLastName() 
	{
		return LastName;
	}
	public void setLastName(String lastName) 
	{
		LastName = lastName;
	}
	public String getPhoneCountryCode() 
	{
		return PhoneCountryCode;
	}
	public void setPhoneCountryCode(String phoneCountryCode) 
	{
		PhoneCountryCode = phoneCountryCode;
	}
	public String getPhoneNum() 
	{
		return PhoneNum;
	}
	public void setPhoneNum(String phoneNum) 
	{
		PhoneNum = phoneNum;
	}
	public boolean getIsPersonal() 
	{
		// equalsIgnoreCase makes "y" and "Y" both true and any other text false; if the setter
		// stored null, this call throws NullPointerException.
		return IsPersonal.equalsIgnoreCase("Y");
	}
	/**
	 * Takes text rather than a boolean, so a true value must be passed as "Y" in any case to read
	 * back true.
	 */
	public void setIsPersonal(String isPersonal) 
	{
		IsPersonal = isPersonal;
	}
	public String getEmailAddress() 
	{
		return EmailAddress;
	}
	public void setEmailAddress(String emailAddress) 
	{
		EmailAddress = emailAddress;
	}
	public String getTripType() 
	{
		return TripType;
	}
	public void setTripType(String tripType) 
	{
		TripType = tripType;
	}
	public double getDefaultTipPct() 
	{
		return DefaultTipPct;
	}
	public void setDefaultTipPct(double defaultTipPct) 
	{
		DefaultTipPct = defaultTipPct;
	}
	public String getHours() 
	{
		return Hours;
	}
	public void setHours(String hours) 
	{
		Hours = hours;
	}
	public String getResTime() 
	{
		return ResTime;
	}
	public void setResTime(String resTime) 
	{
		ResTime = resTime;
	}
	public boolean getIsLocal() 
	{
		// Same Y/N rule as getIsPersonal, but true by default because the field starts "Y".
		return IsLocal.equalsIgnoreCase("Y");
	}
	public void setIsLocal(String isLocal) 
	{
		IsLocal = isLocal;
	}
	public PickupLocationData getPickupLocation() 
	{
		return PickupLocation;
	}
	public void setPickupLocation(PickupLocationData pickupLocation) 
	{
		PickupLocation = pickupLocation;
	}
	public boolean getIsAirportPU() 
	{
		// True only after "Y" has been stored; the flight and terminal fields are returned as set
		// whether this is true or not.
		return IsAirportPU.equalsIgnoreCase("Y");
	}
	public void setIsAirportPU(String isAirportPU) 
	{
		IsAirportPU = isAirportPU;
	}
	public String getAirportName() 
	{
		return AirportName;
	}
	public void setAirportName(String airportName) 
	{
		AirportName = airportName;
	}
	public String getAirlineName() 
	{
		return AirlineName;
	}
	public void setAirlineName(String airlineName) 
	{
		AirlineName = airlineName;
	}
	public String getFlightNumber() 
	{
		return FlightNumber;
	}
	public void setFlightNumber(String flightNumber) 
	{
		FlightNumber = flightNumber;
	}
	public String getTerminalNum() 
	{
		return TerminalNum;
	}
	public void setTerminalNum(String terminalNum) 
	{
		TerminalNum = terminalNum;
	}
	public String getArrivingFrom() 
	{
		return ArrivingFrom;
	}
	public void setArrivingFrom(String arrivingFrom) 
	{
		ArrivingFrom = arrivingFrom;
	}
	public String getAirportPUPolicy() 
	{
		return AirportPUPolicy;
	}
	public void setAirportPUPolicy(String airportPUPolicy) 
	{
		AirportPUPolicy = airportPUPolicy;
	}
	public String getSendAfterArrival()
	{
		return SendAfterArrival;
	}
	public void setSendAfterArrival(String sendAfterArrival)
	{
		SendAfterArrival = sendAfterArrival;
	}
	public String getNumOfBags() 
	{
		return NumOfBags;
	}
	public void setNumOfBags(String numOfBags) 
	{
		NumOfBags = numOfBags;
	}
	public PickupLocationData getDropOffLocation() 
	{
		return DropOffLocation;
	}
	public void setDropOffLocation(PickupLocationData dropOffLocation) 
	{
		// Accepts null, after which getDropOffLocation returns null instead of the eager default.
		DropOffLocation = dropOffLocation;
	}
	public boolean getIsAirportDO() 
	{
		// Same Y/N rule as getIsAirportPU, applied to the drop-off side.
		return IsAirportDO.equalsIgnoreCase("Y");
	}
	public void setIsAirportDO(String isAirportDO) 
	{
		IsAirportDO = isAirportDO;
	}
	public String getDOAirportName() 
	{
		return DOAirportName;
	}
	public void setDOAirportName(String dOAirportName) 
	{
		DOAirportName = dOAirportName;
	}
	public String getDOAirlineName()
	{
		return DOAirlineName;
	}
	public void setDOAirlineName(String dOAirlineName) 
	{
		DOAirlineName = dOAirlineName;
	}
	public String getDOFlightNum() 
	{
		return DOFlightNum;
	}
	public void setDOFlightNum(String dOFlightNum) 
	{
		DOFlightNum = dOFlightNum;
	}
	public String getDOTerminalNum() 
	{
		return DOTerminalNum;
	}
	public void setDOTerminalNum(String dOTerminalNum) 
	{
		DOTerminalNum = dOTerminalNum;
	}
	public String getDODestAirport() 
	{
		return DODestAirport;
	}
	public void setDODestAirport(String dODestAirport) 
	{
		DODestAirport = dODestAirport;
	}
	public String getDODestCity() 
	{
		return DODestCity;
	}
	public void setDODestCity(String dODestCity) 
	{
		DODestCity = dODestCity;
	}
	public PackageInfoData getPackageInfo() 
	{
		return PackageInfo;
	}
	public void setPackageInfo(PackageInfoData packageInfo) 
	{
		PackageInfo = packageInfo;
	}
	public String getAdditionalNote() 
	{
		return AdditionalNote;
	}
	public void setAdditionalNote(String additionalNote) 
	{
		AdditionalNote = additionalNote;
	}
	public String getPaymentType() 
	{
		return PaymentType;
	}
	public void setPaymentType(String paymentType) 
	{
		PaymentType = paymentType;
	}
	public String getCCID() 
	{
		return CCID;
	}
	public void setCCID(String cCID) 
	{
		CCID = cCID;
	}
	public String getCarType() 
	{
		return CarType;
	}
	public void setCarType(String carType) 
	{
		CarType = carType;
	}
	public double getTipPercentage() 
	{
		return TipPercentage;
	}
	/**
	 * Stores the value as given, with no check against DefaultTipPct or tipAllowed.
	 */
	public void setTipPercentage(double tipPercentage) 
	{
		TipPercentage = tipPercentage;
	}
	public String getPromoCode() 
	{
		return PromoCode;
	}
	/**
	 * Stored even when promoAllowed is false; this class keeps the flag and the code independent.
	 */
	public void setPromoCode(String promoCode) 
	{
		PromoCode = promoCode;
	}
	public List<String> getSpecialRequest()
	{
		// Returns the live list, so adding or removing entries changes this reservation.
		return SpecialRequest;
	}
	public void setSpecialRequest(List<String> specialRequest) 
	{
		SpecialRequest = specialRequest;
	}
	public VehicleInfoData getVehicleInfo() 
	{
		// Returns the stored object itself, not a copy; its vehicle ID is separate from the
		// VehicleID field here.
		return VehicleInfo;
	}
	public void setVehicleInfo(VehicleInfoData vehicleInfo) 
	{
		VehicleInfo = vehicleInfo;
	}
	public String getPassDriverRating() 
	{
		return PassDriverRating;
	}
	public void setPassDriverRating(String passDriverRating) 
	{
		PassDriverRating = passDriverRating;
	}
	public String getPassComment() 
	{
		return PassComment;
	}
	public void setPassComment(String passComment) 
	{
		PassComment = passComment;
	}
	public String getResState() 
	{
		return ResState;
	}
	public void setResState(String resState) 
	{
		ResState = resState;
	}
	public String getResStatus() 
	{
		return ResStatus;
	}
	public void setResStatus(String resStatus) 
	{
		ResStatus = resStatus;
	}
	/**
	 * Returns the stored text unchanged, "N" until set, not a boolean like the Is getters.
	 */
	public String getCanCancel() 
	{
		return CanCancel;
	}
	public void setCanCancel(String canCancel) 
	{
		CanCancel = canCancel;
	}
	public String getCanChange() 
	{
		return CanChange;
	}
	public void setCanChange(String canChange) 
	{
		CanChange = canChange;
	}
	public String getVehicleID() 
	{
		return VehicleID;
	}
	public void setVehicleID(String vehicleID) 
	{
		VehicleID = vehicleID;
	}
	public String getETA() 
	{
		return ETA;
	}
	public void setETA(String eTA) 
	{
		ETA = eTA;
	}
	public String getCCNumber() 
	{
		return CCNumber;
	}
	public void setCCNumber(String cCNumber) 
	{
		CCNumber = cCNumber;
	}
	public String getCarName() 
	{
		return carName;
	}
	public void setCarName(String carName) 
	{
		this.carName = carName;
	}
	public String getBaseFare()
	{
		return baseFare;
	}
	public void setBaseFare(String baseFare) 
	{
		this.baseFare = baseFare;
	}
	public String getDescription() 
	{
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAccountType() 
	{
		return accountType;
	}
	public void setAccountType(String accountType) 
	{
		this.accountType = accountType;
	}
	public boolean isFromCorporateCC()
	{
		return fromCorporateCC;
	}
	public void setFromCorporateCC(boolean fromCorporateCC) 
	{
		this.fromCorporateCC = fromCorporateCC;
	}
	/**
	 * Stored separately from TipPercentage; setting this to false does not clear a tip already
	 * stored.
	 */
	public boolean isTipAllowed() 
	{
		return tipAllowed;
	}
	public void setTipAllowed(boolean tipAllowed)
	{
		this.tipAllowed = tipAllowed;
	}
	public boolean isPromoAllowed() 
	{
		return promoAllowed;
	}
	public void setPromoAllowed(boolean promoAllowed) 
	{
		this.promoAllowed = promoAllowed;
	}
	/**
	 * Each reqValue pair is a plain store-and-return slot with no link to any other field.
	 */
	public String getReqValue1() 
	{
		return reqValue1;
	}
	public void setReqValue1(String reqValue1) 
	{
		this.reqValue1 = reqValue1;
	}
	public String getReqValue2() 
	{
		return reqValue2;
	}
	public void setReqValue2(String reqValue2) 
	{
		this.reqValue2 = reqValue2;
	}
	public String getReqValue3()
	{
		return reqValue3;
	}
	public void setReqValue3(String reqValue3) 
	{
		this.reqValue3 = reqValue3;
	}
	public String getReqValue4() 
	{
		return reqValue4;
	}
	public void setReqValue4(String reqValue4) 
	{
		this.reqValue4 = reqValue4;
	}
	public String getReqValue5() 
	{
		return reqValue5;
	}
	public void setReqValue5(String reqValue5) 
	{
		this.reqValue5 = reqValue5;
	}
	/**
	 * Independent of PhoneNum and PhoneCountryCode; setting one phone pair does not update the
	 * other.
	 */
	public String getPrimaryPhoneNum() 
	{
		return PrimaryPhoneNum;
	}
	public void setPrimaryPhoneNum(String primaryPhoneNum) 
	{
		PrimaryPhoneNum = primaryPhoneNum;
	}
	public String getPrimaryCountryCode() 
	{
		return PrimaryCountryCode;
	}
	public void setPrimaryCountryCode(String primaryCountryCode) 
	{
		PrimaryCountryCode = primaryCountryCode;
	}
	public String getAltPhoneNum() 
	{
		return AltPhoneNum;
	}
	public void setAltPhoneNum(String altPhoneNum) 
	{
		AltPhoneNum = altPhoneNum;
	}
	public String getAltCountryCode() 
	{
		return AltCountryCode;
	}
	public void setAltCountryCode(String altCountryCode) 
	{
		AltCountryCode = altCountryCode;
	}
	public String getPrimaryEmail() 
	{
		return PrimaryEmail;
	}
	public void setPrimaryEmail(String primaryEmail) 
	{
		PrimaryEmail = primaryEmail;
	}
	public String getAltEmail() 
	{
		return AltEmail;
	}
	public void setAltEmail(String altEmail) 
	{
		AltEmail = altEmail;
	}
	/**
	 * Free text with no validation; nothing here ties it to the phone or email fields.
	 */
	public String getPrimaryContactMethod() 
	{
		return PrimaryContactMethod;
	}
	public void setPrimaryContactMethod(String primaryContactMethod) 
	{
		PrimaryContactMethod = primaryContactMethod;
	}
	public String getAltContactMethod() 
	{
		return AltContactMethod;
	}
	public void setAltContactMethod(String altContactMethod) 
	{
		AltContactMethod = altContactMethod;
	}
}
