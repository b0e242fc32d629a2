package com.wiyun.modules;

import android.content.Context;

import java.util.HashMap;

/** Stand-in for the SDK's stats module: keeps what it was called with (ModuleCalls). */
public class Stats {
	public static void init(Context context, String key, String secret, String channel) {
		ModuleCalls.add("stats.init", key, secret, channel);
	}

	public static void bootinit(Context context) {
		ModuleCalls.add("stats.bootinit");
	}

	public static HashMap<String, Class<?>> exchangeActivities(HashMap<String, Class<?>> activities) {
		return ModuleCalls.exchange(activities, "stats.Report", "CustomPortraitActivity");
	}
}
