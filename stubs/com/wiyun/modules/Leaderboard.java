package com.wiyun.modules;

import android.content.Context;

import java.util.HashMap;

/** Stand-in for a further module of the SDK that the index names: keeps what it was called with. */
public class Leaderboard {
	public static void init(Context context) {
		ModuleCalls.add("leaderboard.init");
	}

	public static void deinit() {
		ModuleCalls.add("leaderboard.deinit");
	}

	public static HashMap<String, Class<?>> exchangeActivities(HashMap<String, Class<?>> activities) {
		return ModuleCalls.exchange(activities, "leaderboard.Board", "CustomFullscreenActivity");
	}
}
