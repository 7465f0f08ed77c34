/*
 * Wraps a GPS-bearing address with its id, nickname and favourite flag. BookingFragment builds
 * these with Gson from stored JSON and stores them back the same way. isFavorite starts as "N" and
 * reads "Y" in any case as true. A new instance always has an address object, so getAddress() can
 * be chained.
 */
package com.belriren.data;

import java.io.Serializable;

/**
 * A saved address of the customer: its nickname and the address. isFavorite holds "Y"/"N".
 */
public class CustomerAddressesData implements Serializable
{
	private static final long serialVersionUID = -261538868254709734L;

	private String AddressID = "";
	private String NickName = "";
	private String isFavorite = "N";
	private PickupLocationData Address = new PickupLocationData();

	public String getAddressID()
	{
		return AddressID;
	}
	public void setAddressID(String addressID)
	{
		AddressID = addressID;
	}
	public String getNickName()
	{
		return NickName;
	}
	public void setNickName(String nickName)
	{
		NickName = nickName;
	}
	public boolean isFavorite()
	{
		return "Y".equalsIgnoreCase(isFavorite);
	}
	public void setFavorite(String favorite)
	{
		isFavorite = favorite;
	}
	public PickupLocationData getAddress()
	{
		return Address;
	}
}
