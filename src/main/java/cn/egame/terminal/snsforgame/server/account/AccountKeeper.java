/*
 * Holds the current account's token, IMSI and user id in static fields. Each is loaded lazily from
 * PreferenceStorage, and the setters write through to it. The guest check and the token-fetch
 * check both combine the token and IMSI getters.
 */
package cn.egame.terminal.snsforgame.server.account;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.cores.UserInfo;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;

public class AccountKeeper {

	private static String accessToken = "";
	private static String imsiStr = "";
	private static int uid = 0;
	private static String password = null;
	private static String userName = null;

	public static String getToken(Context context) {
		// The cache is filled only when it is empty, so an empty stored token means storage is
		// read again on every call.
		if (TextUtils.isEmpty(accessToken)) {
			accessToken = PreferenceStorage.readToken(context);
		}
		return accessToken;
	}

	public static void setToken(Context context, String token) {
		// A null token is stored as "", so storage and the empty checks see the same value.
		if (token == null) {
			token = "";
		}
		accessToken = token;
		PreferenceStorage.writeToken(context, token);
	}

	public static String getImsi(Context context) {
		if (TextUtils.isEmpty(imsiStr)) {
			imsiStr = PreferenceStorage.readImsi(context);
			if (TextUtils.isEmpty(imsiStr)) {
				// Falls back to the SIM subscriber ID, which needs the READ_PHONE_STATE
				// permission. Only a non-empty result is persisted, so an empty one is queried
				// again on the next call.
				TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				imsiStr = telManager.getSubscriberId();
				if (!TextUtils.isEmpty(imsiStr)) {
					setImsi(context, imsiStr);
				}
			}
		}
		// getSubscriberId may return null, so the value is normalised and callers always get a
		// string.
		if (imsiStr == null) {
			imsiStr = "";
		}
		return imsiStr;
	}

	public static void setImsi(Context context, String imsi) {
		imsiStr = imsi;
		PreferenceStorage.writeImsi(context, imsi);
	}

	public static void setUserInfo(Context context, UserInfo userInfo) {
		if (userInfo != null) {
			PreferenceStorage.saveUserInfo(context, userInfo);
			uid = userInfo.getUserId();
		}
	}

	public static int getUid(Context context) {
		// A uid of zero or less counts as not loaded, and it stays 0 when no UserInfo is stored.
		if (uid <= 0) {
			UserInfo uInfo = PreferenceStorage.getUserInfo(context);
			if (uInfo != null) {
				uid = uInfo.getUserId();
			}
		}
		return uid;
	}

	/**
	 * 判断当前是否游客、imsi为空 并且 token为空 为游客
	 */
	public static boolean isGuest(Context context) {
		// With the token empty and the IMSI present, ableToFecthToken is true; with both empty,
		// isGuest is true; with a token present, both are false.
		return TextUtils.isEmpty(AccountKeeper.getImsi(context)) && TextUtils.isEmpty(AccountKeeper.getToken(context));
	}

	/**
	 * 判断当前是否可以取到token、token为空 并且 imsi不为空 可以取到token
	 */
	public static boolean ableToFecthToken(Context context) {
		return TextUtils.isEmpty(AccountKeeper.getToken(context))
				&& !TextUtils.isEmpty(AccountKeeper.getImsi(context));
	}
}
