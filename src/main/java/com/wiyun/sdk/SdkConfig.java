package com.wiyun.sdk;

public class SdkConfig {
	/** When on, the first run clears the cached module files. */
	public static boolean crackDetect = true;
}
