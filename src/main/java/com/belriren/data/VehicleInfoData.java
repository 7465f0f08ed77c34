/*
 * Holds the vehicle and driver details attached to a ride as a serializable bean of strings, each
 * with a plain getter and setter that store and return the value unchanged. Every field starts as
 * an empty string, so a fresh object reads back "" rather than null until a setter stores null.
 */
package com.belriren.data;

import java.io.Serializable;

public class VehicleInfoData implements Serializable 
{
	/**
	 * Serialization version stamp; changing it breaks reading instances serialized under the old
	 * value.
	 */
	private static final long serialVersionUID = 5073393736852603766L;
	
	/**
	 * Phone number and country code are kept in separate fields, as in the reservation record.
	 */
	private String VehicleID = "", DriverName = "", PhoneCountryCode = "", PhoneNum = "", VehicleMake = "", VehicleModel = "", VehicleColor = "", LicensePlateNum = "", IdentityInfo = "";

	public String getVehicleID() 
	{
		return VehicleID;
	}
	public void setVehicleID(String vehicleID) 
	{
		VehicleID = vehicleID;
	}
	public String getDriverName()
	{
		return DriverName;
	}
	public void setDriverName(String driverName) 
	{
		DriverName = driverName;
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
	public String getVehicleMake() 
	{
		return VehicleMake;
	}
	public void setVehicleMake(String vehicleMake) 
	{
		VehicleMake = vehicleMake;
	}
	public String getVehicleModel() 
	{
		return VehicleModel;
	}
	public void setVehicleModel(String vehicleModel) 
	{
		VehicleModel = vehicleModel;
	}
	public String getVehicleColor() 
	{
		return VehicleColor;
	}
	public void setVehicleColor(String vehicleColor) 
	{
		VehicleColor = vehicleColor;
	}
	public String getLicensePlateNum() 
	{
		return LicensePlateNum;
	}
	public void setLicensePlateNum(String licensePlateNum) 
	{
		LicensePlateNum = licensePlateNum;
	}
	public String getIdentityInfo()
	{
		return IdentityInfo;
	}
	public void setIdentityInfo(String identityInfo) 
	{
		IdentityInfo = identityInfo;
	}
}
