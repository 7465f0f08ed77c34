/*
 * Holds one card as strings that start empty, except isPersonal, which starts as "Y", so a new
 * card counts as personal. isPersonal() compares case-insensitively, so "y" also reads as
 * personal, and any other value, null included, does not.
 */
package com.belriren.data;

import java.io.Serializable;

/**
 * One credit card of the customer. isPersonal holds "Y"/"N".
 */
public class CCListData implements Serializable
{
	private static final long serialVersionUID = 4335067489436995121L;

	private String ID = "";
	private String CardType = "";
	private String CardNum = "";
	private String ExpirationDate = "";
	private String SecurityCode = "";
	private String PostalCode = "";
	private String isPersonal = "Y";

	public String getID()
	{
		return ID;
	}
	public void setID(String iD)
	{
		ID = iD;
	}
	public String getCardType()
	{
		return CardType;
	}
	public void setCardType(String cardType)
	{
		CardType = cardType;
	}
	public String getCardNum()
	{
		return CardNum;
	}
	public void setCardNum(String cardNum)
	{
		CardNum = cardNum;
	}
	public String getExpirationDate()
	{
		return ExpirationDate;
	}
	public void setExpirationDate(String expirationDate)
	{
		ExpirationDate = expirationDate;
	}
	public String getSecurityCode()
	{
		return SecurityCode;
	}
	public void setSecurityCode(String securityCode)
	{
		SecurityCode = securityCode;
	}
	public String getPostalCode()
	{
		return PostalCode;
	}
	public void setPostalCode(String postalCode)
	{
		PostalCode = postalCode;
	}
	public boolean isPersonal()
	{
		return "Y".equalsIgnoreCase(isPersonal);
	}
	/**
	 * Takes the raw flag rather than a boolean, so the stored value stays in the "Y"/"N" form that
	 * isPersonal() reads.
	 */
	public void setPersonal(String personal)
	{
		isPersonal = personal;
	}
}
