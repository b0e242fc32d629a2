/*
 * Pairs a point string with a display name, as PayCode fills them.
 */
package com.fentebex.maddragonmt;

public class WiyunObject 
{
	public WiyunObject(String _point, String _name)
	{
		point = _point;
		name = _name;
	}
	
	public String  point;
	public String  name;
}
