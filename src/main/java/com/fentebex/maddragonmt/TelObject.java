/*
 * Holds one item's code, description, success message and repeat flag, as PayCode fills them.
 */
package com.fentebex.maddragonmt;

public class TelObject 
{
	public TelObject(String _code, String _des, String _successTip, boolean _isRepeat) {
		code = _code;
		des = _des;
		successTip = _successTip;
		isRepeat = _isRepeat;
	}
	
	public boolean isRepeat;
	public String code;
	public String des;
	public String successTip;
}
