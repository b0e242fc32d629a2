package com.wiyun.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SdkPrefs {
	public static final String PREFS = "wigame_sdk";

	/**
	 * Stores when it checked under "lastcheck", then hands the modules whose shipped version
	 * differs from the copy in use to WiGameBootstrap.initModules, which takes them afresh.
	 */
	public static void checkUpdate() {
		Context context = WiGameBootstrap.appContext;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putLong("lastcheck", System.currentTimeMillis()).commit();
		ModuleLoader shipped = ModuleLoader.create(context);
		if (shipped == null) {
			return;
		}
		Set<String> changed = new HashSet<String>();
		for (ModuleLoader.ModuleInfo info : shipped.modules.values()) {
			if (!info.version.equals(prefs.getString("module." + info.name, info.version))) {
				changed.add(info.name);
			}
		}
		if (!changed.isEmpty()) {
			WiGameBootstrap.initModules(context, changed);
		}
	}
}
