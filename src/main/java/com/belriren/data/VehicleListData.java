package com.belriren.data;

import java.io.Serializable;

/**
 * One car type as the service lists them: its code, name and picture.
 */
public class VehicleListData implements Serializable
{
	/**
	 * Changing this value makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = -2396659457856230037L;

	/**
	 * No setters: these values come only from deserialized data.
	 */
	private String CarTypeCode = "";
	private String CarTypeName = "";
	private String ImageURL = "";

	public String getCarTypeCode()
	{
		return CarTypeCode;
	}
	public String getCarTypeName()
	{
		return CarTypeName;
	}
	public String getImageURL()
	{
		return ImageURL;
	}
}
