/*
 * Holds a delivery's recipient and parcel details as plain strings, each starting empty and each
 * with its own getter and setter. The weight is kept as text, not as a number.
 */
package com.belriren.data;

import java.io.Serializable;

/**
 * The parcel of a package delivery: who receives it, their phone, its weight and instructions.
 */
public class PackageInfoData implements Serializable
{
	private static final long serialVersionUID = 4390699874127700746L;

	private String RecipientName = "";
	private String PhoneCountryCode = "";
	private String PhoneNum = "";
	private String PackageWeight = "";
	private String DeliveryInstruction = "";

	public String getRecipientName()
	{
		return RecipientName;
	}
	public void setRecipientName(String recipientName)
	{
		RecipientName = recipientName;
	}
	public String getPhoneCountryCode()
	{
		return PhoneCountryCode;
	}
	/**
	 * Kept apart from the number, as the customer's own phone is in CustInfoData.
	 */
	public void setPhoneCountryCode(String phoneCountryCode)
	{
		PhoneCountryCode = phoneCountryCode;
	}
	public String getPhoneNum()
	{
		return PhoneNum;
	}
	public void setPhoneNum(String phoneNum)
	{
		PhoneNum = phoneNum;
	}
	public String getPackageWeight()
	{
		return PackageWeight;
	}
	public void setPackageWeight(String packageWeight)
	{
		PackageWeight = packageWeight;
	}
	public String getDeliveryInstruction()
	{
		return DeliveryInstruction;
	}
	public void setDeliveryInstruction(String deliveryInstruction)
	{
		DeliveryInstruction = deliveryInstruction;
	}
}
