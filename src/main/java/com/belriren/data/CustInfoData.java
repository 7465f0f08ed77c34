/*
 * Carries the customer fields that BookingFragment.next copies into the booking after Gson reads
 * them from the stored "custinfo" JSON, so each field name must match its JSON key. Strings start
 * empty and lists start empty rather than null, and fields absent from the JSON keep these
 * defaults. Only the first and last name have setters.
 */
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
	/**
	 * BookingFragment.next compares this with "1" and "2": "1" marks the booking personal, "2"
	 * sends the customer to the corporate card screen, and "2" together with PaymentType "1" sets
	 * FromCorporateCC.
	 */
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
	public String getPhoneCountryCode()
	{
		return PhoneCountryCode;
	}
	public String getPhoneNum()
	{
		return PhoneNum;
	}
	public String getCustomerType()
	{
		return CustomerType;
	}
	public String getPaymentType()
	{
		return PaymentType;
	}
	public String getAccountNum()
	{
		return AccountNum;
	}
	public String getAccountName()
	{
		return AccountName;
	}
	public ArrayList<PhoneContacts> getPhoneContacts()
	{
		return PhoneContacts;
	}
	public ArrayList<EmailContacts> getEmailContacts()
	{
		return EmailContacts;
	}
	public ArrayList<AcctReqsData> getAcctReqs()
	{
		return AcctReqs;
	}
}
