/*
 * Holds one update-check reply; NetTools fills every field except icon and notificationId.
 */
package com.peltevan.checkupdate.net;

public class UpdateInfo {
	public String gamename;
	public String bundleid;
	public String channel;
	public String version;
	public int must_update;
	public String download_link;
	public int icon;
	public int notificationId;
}
