package com.wiyun.modules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Part of the stand-in modules of the game SDK (outside code, downloaded in the real product):
 * the calls that WiGameBootstrap made on them, in order, for a run or test to read.
 */
public class ModuleCalls {
	public static final List<String> calls = new ArrayList<String>();

	static void add(String call, Object... args) {
		StringBuilder sb = new StringBuilder(call);
		for (Object arg : args) {
			sb.append(' ').append(arg instanceof String || arg == null ? arg : arg.getClass().getSimpleName());
		}
		calls.add(sb.toString());
	}

	/** A module's own screen names, each run in the host activity of the given name. */
	static HashMap<String, Class<?>> exchange(HashMap<String, Class<?>> activities, String... pairs) {
		HashMap<String, Class<?>> exchanged = new HashMap<String, Class<?>>();
		for (int i = 0; i < pairs.length; i += 2) {
			exchanged.put(pairs[i], activities.get(pairs[i + 1]));
		}
		return exchanged;
	}
}
