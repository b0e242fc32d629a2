package com.wiyun.modules;

import android.content.Context;

import java.util.HashMap;

/** Stand-in for the SDK's plugin module: keeps what it was called with (ModuleCalls). */
public class Plugin {
	public static void init(Context context, String key, String secret) {
		ModuleCalls.add("plugin.init", key, secret);
	}

	public static void bootinit(Context context) {
		ModuleCalls.add("plugin.bootinit");
	}

	public static HashMap<String, Class<?>> exchangeActivities(HashMap<String, Class<?>> activities) {
		return ModuleCalls.exchange(activities, "plugin.Home", "WiGameActivity", "plugin.Dialog", "CustomBorderlessDialog");
	}
}
