package com.wiyun.sdk.util;

public class StringUtils {
	/** The text trimmed; empty for null. */
	public static String normalize(String s) {
		return s == null ? "" : s.trim();
	}
}
