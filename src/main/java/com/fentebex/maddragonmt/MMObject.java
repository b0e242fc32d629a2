/*
 * Holds an item's display name and price, both kept as strings.
 */
package com.fentebex.maddragonmt;

public class MMObject 
{
	public String  propName;
	public String  propPrice;
	
	public MMObject(String _propName, String _propPrice)
	{
		propName = _propName;
		propPrice = _propPrice;
	}
}
