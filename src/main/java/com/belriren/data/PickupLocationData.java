/*
 * An address with its lookup reference, postal code, airport details and a position that is never
 * null on a new instance. BookingFragment reads isAirport() to copy the airport name into the
 * booking and to show the flight fields. When the position is still 0,0, it passes ReferenceNum to
 * GeoUtils.getLocationDetails to get the rest.
 */
package com.belriren.data;

import java.io.Serializable;

/**
 * An address with its position. IsAirport holds "Y"/"N"; the street-address flag is the app's own.
 */
public class PickupLocationData implements Serializable
{
	private static final long serialVersionUID = 1635723613124962387L;

	private String ReferenceNum = "";
	private String PostalCode = "";
	private String FullAddress = "";
	private String IsAirport = "N";
	private String AirportName = "";
	private GPSData GPS = new GPSData();
	/**
	 * A real boolean, unlike the "Y"/"N" text of IsAirport, and false by default.
	 */
	private boolean StreetAddress = false;

	public String getReferenceNum()
	{
		return ReferenceNum;
	}
	public void setReferenceNum(String referenceNum)
	{
		ReferenceNum = referenceNum;
	}
	public String getPostalCode()
	{
		return PostalCode;
	}
	public void setPostalCode(String postalCode)
	{
		PostalCode = postalCode;
	}
	public String getFullAddress()
	{
		return FullAddress;
	}
	public void setFullAddress(String fullAddress)
	{
		FullAddress = fullAddress;
	}
	public boolean isAirport()
	{
		return "Y".equalsIgnoreCase(IsAirport);
	}
	public void setIsAirport(String airport)
	{
		IsAirport = airport;
	}
	public String getAirportName()
	{
		return AirportName;
	}
	public void setAirportName(String airportName)
	{
		AirportName = airportName;
	}
	public GPSData getGPS()
	{
		return GPS;
	}
	public boolean isStreetAddress()
	{
		return StreetAddress;
	}
	public void setStreetAddress(boolean streetAddress)
	{
		StreetAddress = streetAddress;
	}
}
