/*
 * Holds a position as four doubles that start at 0. BookingFragment treats latitude and longitude
 * both at 0 as an address with no position yet. Speed and bearing have no setters.
 */
package com.belriren.data;

import java.io.Serializable;

/**
 * A position: latitude and longitude in degrees, speed and bearing.
 */
public class GPSData implements Serializable
{
	private static final long serialVersionUID = 3400477522458811654L;

	private double Latitude = 0;
	private double Longitude = 0;
	private double Speed = 0;
	private double Bearing = 0;

	public double getLatitude()
	{
		return Latitude;
	}
	public void setLatitude(double latitude)
	{
		Latitude = latitude;
	}
	public double getLongitude()
	{
		return Longitude;
	}
	public void setLongitude(double longitude)
	{
		Longitude = longitude;
	}
	public double getSpeed()
	{
		return Speed;
	}
	public double getBearing()
	{
		return Bearing;
	}
}
