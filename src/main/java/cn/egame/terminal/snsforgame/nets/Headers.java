/*
 * Assembles the two header values that HttpConnect adds to its string GET and POST requests.
 * 'param' carries client_id and access_token, and 'req_log' carries device and session details;
 * each is a URL-encoded query string built by ParamsSplice. Both methods read EgameSns and
 * AccountKeeper state when called, so EgameSns.context must already be set.
 */
package cn.egame.terminal.snsforgame.nets;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;

import java.util.HashMap;

public class Headers {

	public static HashMap<String, String> getParamsHeaders(){
		Context context = EgameSns.context;
		HashMap<String, String> params = new HashMap<String, String>();
		ParamsSplice ps = new ParamsSplice();
		ps.append("client_id", EgameSns.clientId);
		// ParamsSplice drops empty values, so with no saved token this header holds only
		// client_id.
		ps.append("access_token", AccountKeeper.getToken(context));
		params.put("param", ps.toString());
		return params;
	}
	
	public static HashMap<String, String> getLogHeaders(){
		Context context = EgameSns.context;
		HashMap<String, String> params = new HashMap<String, String>();
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);

		ParamsSplice logPs = new ParamsSplice();
		logPs.append("log_imsi", AccountKeeper.getImsi(context));
		// getDeviceId and getLine1Number need the phone-state permission; without it, Android
		// throws a SecurityException here.
		logPs.append("log_device_id", telManager.getDeviceId());
		logPs.append("log_model", Build.MODEL);
		logPs.append("log_api_level", Build.VERSION.SDK);
		logPs.append("log_brand", Build.BRAND);
		logPs.append("log_screen_px", dm.widthPixels+"*"+dm.heightPixels);
		logPs.append("log_sdk_version", "SNS_SDK_1.1.0");
		logPs.append("fromer", "10120101");
		
		String mobile = telManager.getLine1Number();
		if (!TextUtils.isEmpty(mobile)) {
			logPs.append("log_mobile", mobile);
		}
		// Optional fields are added only when set, with gid 0 and uid -1 treated as unset. For
		// example, gid 0 and uid 15 add log_uid=15 but no log_gid.
		int gid = EgameSns.gameId;
		if (gid != 0) {
			logPs.append("log_gid", String.valueOf(gid));
		}
		int uid = AccountKeeper.getUid(context);
		if (uid != -1) {
			logPs.append("log_uid", String.valueOf(uid));
		}
		String appId = EgameSns.clientId;
		if (!TextUtils.isEmpty(appId)) {
			logPs.append("log_cid", String.valueOf(appId));
		}
		
		params.put("req_log", logPs.toString());
		
		return params;
	}
}
