package com.wiyun.modules;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Stand-in for the SDK's core module: keeps what it was called with (ModuleCalls). */
public class Core {
	public static Activity activity;

	public static void init(Context context, String key, String secret) {
		ModuleCalls.add("core.init", key, secret);
	}

	public static void bootinit(Context context) {
		ModuleCalls.add("core.bootinit");
	}

	public static void setActivity(Activity a) {
		activity = a;
		ModuleCalls.add("core.setActivity", a);
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
