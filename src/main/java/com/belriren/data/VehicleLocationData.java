/*
 * Pairs a vehicle ID and ETA text with a GPS reading; both strings start empty while GPS starts
 * null, so callers check it.
 */
package com.belriren.data;

import java.io.Serializable;

public class VehicleLocationData implements Serializable 
{
	private static final long serialVersionUID = -1580787897065329806L;
	
	private String ETA = "";
	private String VehicleID = "";
	/**
	 * Null until setGPS is called.
	 */
	private GPSData GPS = null;

	public String getETA() 
	{
		return ETA;
	}
	public void setETA(String eTA) 
	{
		ETA = eTA;
	}
	public String getVehicleID() 
	{
		return VehicleID;
	}
	public void setVehicleID(String vehicleID)
	{
		VehicleID = vehicleID;
	}
	public GPSData getGPS()
	{
		return GPS;
	}
	public void setGPS(GPSData gPS) 
	{
		GPS = gPS;
	}
}
