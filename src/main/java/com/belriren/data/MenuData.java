package com.belriren.data;

/**
 * One entry of the drawer menu: its icon and its name.
 */
public class MenuData
{
	/**
	 * Both values are set once, in the constructor.
	 */
	private int imageId;
	private String name;

	public MenuData(int imageId, String name)
	{
		this.imageId = imageId;
		this.name = name;
	}
	public int getImageId()
	{
		return imageId;
	}
	public String getName()
	{
		return name;
	}
}
