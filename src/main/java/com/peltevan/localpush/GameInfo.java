/*
 * Holds the activity class name, game name and icon id that the reminder notification uses.
 */
package com.peltevan.localpush;

public class GameInfo {
	public String classname;
	public String gamename;
	public int icon;
}
