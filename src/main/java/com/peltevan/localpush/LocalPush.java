/*
 * Saves the game's launch class, name and icon, plus a timestamp, in two private SharedPreferences
 * files, then starts LocalPushService. The service reads these values back to decide when to show
 * a reminder. Because start writes the current time first, each startLocalPush call restarts the
 * inactivity window.
 */
package com.peltevan.localpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Date;

public class LocalPush {
	public static void startLocalPush(Context context, String classname,
			String gameName, int iconid) {
		// Exceptions from storing the info or starting the service are swallowed, so callers get
		// no signal of failure.
		try {
			GameInfo gf = new GameInfo();
			gf.classname = classname;
			gf.gamename = gameName;
			gf.icon = iconid;
			writeGameInfo(context, gf);
			start(context);
		} catch (Exception ex) {
		}
	}

	private static void start(Context context) {
		writeTime(context);
		Intent i = new Intent(context, LocalPushService.class);
		context.startService(i);
	}

	public static long getTime(Context context) {
		SharedPreferences userInfo = context.getSharedPreferences("localpush",
				Context.MODE_PRIVATE);
		// With no stored time, the current time is returned, so the service sees zero elapsed time
		// on its first check.
		return userInfo.getLong("time", (new Date()).getTime());
	}

	public static void writeTime(Context context) {
		SharedPreferences userInfo = context.getSharedPreferences("localpush",
				Context.MODE_PRIVATE);
		userInfo.edit().putLong("time", (new Date()).getTime()).commit();
	}



	public static void writeGameInfo(Context context, GameInfo gf) {
		SharedPreferences userInfo = context.getSharedPreferences(
				"localpush_gameInfo", Context.MODE_PRIVATE);
		userInfo.edit().putInt("icon", gf.icon)
				.putString("classname", gf.classname)
				.putString("gamename", gf.gamename).commit();
	}

	public static GameInfo getGameInfo(Context context) {
		SharedPreferences userInfo = context.getSharedPreferences(
				"localpush_gameInfo", Context.MODE_PRIVATE);
		GameInfo gf = new GameInfo();
		gf.icon = userInfo.getInt("icon", 0);
		gf.classname = userInfo.getString("classname", "");
		gf.gamename = userInfo.getString("gamename", "");
		return gf;
	}
	
	/**
	 * Returns the integer manifest meta-data "notificationId" plus one, so 7 gives 8. A missing
	 * key reads as 0 and gives 1. If the lookup throws, for example because the application has no
	 * meta-data bundle, 1234 is kept.
	 */
	public static int getLocalId(Context context)
	{
		int r = 1234;
		try{
			PackageManager pm = context.getPackageManager();
	        ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
			        PackageManager.GET_META_DATA);
			
			int id = ai.metaData.getInt("notificationId");
			r = id+1;
		}
		catch(Exception ex)
		{
			
		}
		return r;
	}
}
