/*
 * Reports whether the device's active network is up: it is false when there is no active network
 * or when that network is not connected.
 */
package cn.egame.terminal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ApnUtils {
	/** Whether the active network is connected. */
	public static boolean checkNetWorkStatus(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
