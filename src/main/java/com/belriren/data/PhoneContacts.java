/*
 * One phone number with its nickname and country code kept apart. MobilePhone and SendText are raw
 * strings that start as "N" and are returned as they are, unlike the boolean readers of the other
 * data classes, so callers compare the text themselves.
 */
package com.belriren.data;

import java.io.Serializable;

/**
 * One phone number of the customer. MobilePhone and SendText hold "Y"/"N".
 */
public class PhoneContacts implements Serializable
{
	private static final long serialVersionUID = -2743833077160969328L;

	private String PhoneNum = "";
	private String NickName = "";
	private String CountryCode = "";
	private String MobilePhone = "N";
	private String SendText = "N";

	public String getPhoneNum()
	{
		return PhoneNum;
	}
	public void setPhoneNum(String phoneNum)
	{
		PhoneNum = phoneNum;
	}
	public String getNickName()
	{
		return NickName;
	}
	public void setNickName(String nickName)
	{
		NickName = nickName;
	}
	public String getCountryCode()
	{
		return CountryCode;
	}
	public void setCountryCode(String countryCode)
	{
		CountryCode = countryCode;
	}
	public String getMobilePhone()
	{
		return MobilePhone;
	}
	public void setMobilePhone(String mobilePhone)
	{
		MobilePhone = mobilePhone;
	}
	public String getSendText()
	{
		return SendText;
	}
	public void setSendText(String sendText)
	{
		SendText = sendText;
	}
}
