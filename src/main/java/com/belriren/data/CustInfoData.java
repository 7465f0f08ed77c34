package com.belriren.data;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * The signed-in customer as the service returns it and the app stores it under "custinfo".
 * CustomerType "1" is a personal customer, "2" a corporate one.
 */
public class CustInfoData implements Serializable
{
	private static final long serialVersionUID = -2073814868475089949L;

	private String UserID = "";
	private String FirstName = "";
	private String LastName = "";
	private String EmailAddress = "";
	private String PhoneCountryCode = "";
	private String PhoneNum = "";
	private String CustomerType = "";
	private String PaymentType = "";
	private String AccountNum = "";
	private String AccountName = "";
	private ArrayList<PhoneContacts> PhoneContacts = new ArrayList<PhoneContacts>();
	private ArrayList<EmailContacts> EmailContacts = new ArrayList<EmailContacts>();
	private ArrayList<AcctReqsData> AcctReqs = new ArrayList<AcctReqsData>();

	public String getUserID()
	{
		return UserID;
	}
	public void setUserID(String userID)
	{
		UserID = userID;
	}
	public String getFirstName()
	{
		return FirstName;
	}
	public void setFirstName(String firstName)
	{
		FirstName = firstName;
	}
	public String getLastName()
	{
		return LastName;
	}
	public void setLastName(String lastName)
	{
		LastName = lastName;
	}
	public String getEmailAddress()
	{
		return EmailAddress;
	}
	public void setEmailAddress(String emailAddress)
	{
		EmailAddress = emailAddress;
	}
	public String getPhoneCountryCode()
	{
		return PhoneCountryCode;
	}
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
	public String getCustomerType()
	{
		return CustomerType;
	}
	public void setCustomerType(String customerType)
	{
		CustomerType = customerType;
	}
	public String getPaymentType()
	{
		return PaymentType;
	}
	public void setPaymentType(String paymentType)
	{
		PaymentType = paymentType;
	}
	public String getAccountNum()
	{
		return AccountNum;
	}
	public void setAccountNum(String accountNum)
	{
		AccountNum = accountNum;
	}
	public String getAccountName()
	{
		return AccountName;
	}
	public void setAccountName(String accountName)
	{
		AccountName = accountName;
	}
	public ArrayList<PhoneContacts> getPhoneContacts()
	{
		return PhoneContacts;
	}
	public void setPhoneContacts(ArrayList<PhoneContacts> phoneContacts)
	{
		PhoneContacts = phoneContacts;
	}
	public ArrayList<EmailContacts> getEmailContacts()
	{
		return EmailContacts;
	}
	public void setEmailContacts(ArrayList<EmailContacts> emailContacts)
	{
		EmailContacts = emailContacts;
	}
	public ArrayList<AcctReqsData> getAcctReqs()
	{
		return AcctReqs;
	}
	public void setAcctReqs(ArrayList<AcctReqsData> acctReqs)
	{
		AcctReqs = acctReqs;
	}
}
