/*
 * Pairs a Code string with its Display text; both start empty, and the accessors store and return
 * them unchanged.
 */
package com.belriren.data;

import java.io.Serializable;

public class VerifyListData implements Serializable
{
	private static final long serialVersionUID = 8136261551625190612L;
	
	private String Code = "", Display = "";

	public String getCode() 
	{
		return Code;
	}
	public void setCode(String code)
	{
		Code = code;
	}
	public String getDisplay() 
	{
		return Display;
	}
	public void setDisplay(String display) 
	{
		Display = display;
	}
}
