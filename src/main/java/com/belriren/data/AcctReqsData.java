package com.belriren.data;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * A field that a corporate account requires on each booking: its label, mask, validation code
 * (VCode "5" picks from VerifyList), default value and whether it is saved ("Y"/"N").
 */
public class AcctReqsData implements Serializable
{
	/**
	 * Changing this value makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1865213726890509659L;

	/**
	 * The field names are the keys of the customer's JSON. A key that is absent leaves the field
	 * at its initial value.
	 */
	private String ReqNum = "";
	private String Label = "";
	private String Mask = "";
	private String VCode = "";
	private String DefValue = "";
	/**
	 * A field is not saved unless the service says "Y".
	 */
	private String Save = "N";
	/**
	 * This list is never null unless the data gives an explicit null.
	 */
	private ArrayList<VerifyListData> VerifyList = new ArrayList<VerifyListData>();

	public String getReqNum()
	{
		return ReqNum;
	}
	public String getLabel()
	{
		return Label;
	}
	public String getMask()
	{
		return Mask;
	}
	public String getVCode()
	{
		return VCode;
	}
	public String getDefValue()
	{
		return DefValue;
	}
	public void setDefValue(String defValue)
	{
		DefValue = defValue;
	}
	public String getSave()
	{
		return Save;
	}
	public void setSave(String save)
	{
		Save = save;
	}
	public ArrayList<VerifyListData> getVerifyList()
	{
		return VerifyList;
	}
}
