/*
 * Holds a short summary of one reservation as a serializable bean, with each field stored and
 * returned unchanged by a plain getter and setter. Unlike the fuller reservation record, CanCancel
 * and CanChange start empty rather than "N", and the pickup location starts null, so callers must
 * check it before use.
 */
package com.belriren.data;

import java.io.Serializable;

public class RideInfoData implements Serializable 
{
	private static final long serialVersionUID = -933836171624057929L;
	
	private String ResNum = "", TripType = "", ResTime = "";
	private String ResState = "", ResStatus = "", CanCancel = "", CanChange = "";
	/**
	 * Null until set, so getPickupLocation returns null on a fresh object.
	 */
	private PickupLocationData PickupLocation = null;

	public String getResNum()
	{
		return ResNum;
	}
	public void setResNum(String resNum) 
	{
		ResNum = resNum;
	}
	public String getTripType() 
	{
		return TripType;
	}
	public void setTripType(String tripType) 
	{
		TripType = tripType;
	}
	public String getResTime() 
	{
		return ResTime;
	}
	public void setResTime(String resTime) 
	{
		ResTime = resTime;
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
	public PickupLocationData getPickupLocation() 
	{
		return PickupLocation;
	}
	public void setPickupLocation(PickupLocationData pickupLocation) 
	{
		PickupLocation = pickupLocation;
	}
}
