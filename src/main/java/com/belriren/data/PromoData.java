package com.belriren.data;

import java.io.Serializable;

/**
 * A promo code of the customer with its description and the date it is valid to.
 */
public class PromoData implements Serializable
{
	/**
	 * Changing this value makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = -187886030619067910L;

	private String PromoCode = "";
	private String Description = "";
	/**
	 * Kept as the text received. It is not parsed or compared here.
	 */
	private String ValidTo = "";

	public String getPromoCode()
	{
		return PromoCode;
	}
	public String getDescription()
	{
		return Description;
	}
	public String getValidTo()
	{
		return ValidTo;
	}
}
