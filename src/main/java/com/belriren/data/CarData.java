/*
 * Holds one offered car as strings with empty defaults; both flags start as "N", so a car whose
 * data never sets them allows neither tip nor promo. The is-methods read "Y" in any case as true
 * and anything else, null included, as false. Only the name and image URL can be changed after
 * creation.
 */
package com.belriren.data;

import java.io.Serializable;

/**
 * One car offered for a trip, with its fare. TipAllowed and PromoAllowed hold "Y"/"N".
 */
public class CarData implements Serializable
{
	private static final long serialVersionUID = -2847941642453891275L;

	private String CarTypeCode = "";
	private String CarName = "";
	private String Price = "";
	private String ETA = "";
	private String Description = "";
	private String ImageURL = "";
	private String TipAllowed = "N";
	private String PromoAllowed = "N";

	public String getCarTypeCode()
	{
		return CarTypeCode;
	}
	public String getCarName()
	{
		return CarName;
	}
	public void setCarName(String carName)
	{
		CarName = carName;
	}
	public String getPrice()
	{
		return Price;
	}
	public String getETA()
	{
		return ETA;
	}
	public String getDescription()
	{
		return Description;
	}
	public String getImageURL()
	{
		return ImageURL;
	}
	public void setImageURL(String imageURL)
	{
		ImageURL = imageURL;
	}
	public boolean isTipAllowed()
	{
		return "Y".equalsIgnoreCase(TipAllowed);
	}
	public boolean isPromoAllowed()
	{
		return "Y".equalsIgnoreCase(PromoAllowed);
	}
}
