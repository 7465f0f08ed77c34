/*
 * Pairs one e-mail address with the nickname it is listed under; both start empty, not null.
 */
package com.belriren.data;

import java.io.Serializable;

/**
 * One e-mail address of the customer.
 */
public class EmailContacts implements Serializable
{
	private static final long serialVersionUID = -2797113315688851998L;

	private String EmailAddress = "";
	private String NickName = "";

	public String getEmailAddress()
	{
		return EmailAddress;
	}
	public void setEmailAddress(String emailAddress)
	{
		EmailAddress = emailAddress;
	}
	public String getNickName()
	{
		return NickName;
	}
	public void setNickName(String nickName)
	{
		NickName = nickName;
	}
}
