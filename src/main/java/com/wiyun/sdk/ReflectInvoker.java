package com.wiyun.sdk;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectInvoker {
	/**
	 * Calls the static method of that name whose parameters take the arguments and returns its
	 * result; null for a null class, no such method or a failed call.
	 */
	public static Object invoke(Class<?> cls, String name, Object... args) {
		if (cls == null) {
			return null;
		}
		for (Method m : cls.getMethods()) {
			if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
				try {
					return m.invoke(null, args);
				} catch (Exception e) {
					Log.d("WGYSK", "Call of " + cls.getName() + "." + name + " failed: " + e);
					return null;
				}
			}
		}
		return null;
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (args[i] != null && !types[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
