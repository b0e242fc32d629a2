package cn.egame.terminal.snsforgame.utils;

import android.util.Log;

/**
 * The SDK's log. Debug, info and lazy lines are written only in debug mode, which the community
 * app's debug broadcast turns on; warnings and errors always.
 */
public class Trace {
	public static boolean IS_DEBUG_MODE = false;

	public static void d(String tag, String msg) {
		if (IS_DEBUG_MODE) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (IS_DEBUG_MODE) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void lazy(String msg) {
		d("SNS_SDK", msg);
	}
}
