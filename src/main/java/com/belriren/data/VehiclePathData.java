/*
 * Records one path point as FuncCode and FuncTime text plus a GPS reading, each stored and
 * returned unchanged by plain accessors.
 */
package com.belriren.data;

import java.io.Serializable;

public class VehiclePathData implements Serializable 
{
	private static final long serialVersionUID = 6229386684428903006L;
	private String FuncCode = "", FuncTime = "";
	/**
	 * Starts null, so getGPS returns null until set.
	 */
	private GPSData GPS = null;
	
	public String getFuncCode() 
	{
		return FuncCode;
	}
	public void setFuncCode(String funcCode) 
	{
		FuncCode = funcCode;
	}
	public String getFuncTime() 
	{
		return FuncTime;
	}
	public void setFuncTime(String funcTime)
	{
		FuncTime = funcTime;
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
