package com.belriren.data;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * The car types that the service loads once, as stored under "cartypeslist".
 */
public class CarTypeData implements Serializable
{
	private static final long serialVersionUID = -3721825398709244700L;

	/**
	 * The name must stay "VehicleList". MainActivity stores only an answer that contains that key.
	 */
	private ArrayList<VehicleListData> VehicleList = new ArrayList<VehicleListData>();

	public ArrayList<VehicleListData> getVehicleList()
	{
		return VehicleList;
	}
}
