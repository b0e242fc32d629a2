package com.wiyun.common.wrapper;

import java.util.HashMap;

/** Stand-in for the core module's callback wrapper: keeps what it is given. */
public class WiGameCallbackWrapper {
	public static Object callback;
	public static HashMap<?, ?> objectMap;
	public static HashMap<?, ?> callbackMap;

	public static void setWrappedCallback(Object c) {
		callback = c;
	}

	public static Object getWrappedCallback() {
		return callback;
	}

	public static void setWrappedObjectMap(HashMap<?, ?> map) {
		objectMap = map;
	}

	public static void setWrappedCallbackMap(HashMap<?, ?> map) {
		callbackMap = map;
	}
}
