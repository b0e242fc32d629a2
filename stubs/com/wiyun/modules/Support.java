package com.wiyun.modules;

import android.content.Context;

/** Stand-in for the SDK's support module: keeps what it was called with (ModuleCalls). */
public class Support {
	public static void init(Context context) {
		ModuleCalls.add("support.init");
	}

	public static void deinit() {
		ModuleCalls.add("support.deinit");
	}

	public static void bootinit(Context context) {
		ModuleCalls.add("support.bootinit");
	}
}
