/*
 * Accumulates URL-encoded key=value pairs joined by '&', silently skipping any pair whose key or
 * value is null or empty. For example, a=1, b='' and 'c d'=2 yield a=1&c+d=2.
 */
package cn.egame.terminal.snsforgame.nets;

import android.text.TextUtils;

import java.net.URLEncoder;

public class ParamsSplice {

	private StringBuilder params;
	
	public ParamsSplice(){
		params = new StringBuilder();
	}
	
	public StringBuilder append(String key, String value) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return params;
		}
		if (params.length() > 0) {
			params.append("&");
		}
		key = URLEncoder.encode(key);
		value = URLEncoder.encode(value);
		params.append(key + "=" + value);
		return params;
	}
	
	@Override
	public String toString() {
		return params.toString();
	}
}
