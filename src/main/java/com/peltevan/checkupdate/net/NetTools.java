/*
 * Sends an HTTP GET to an update-check endpoint with the bundle id, channel and version as
 * URL-encoded query parameters, then parses the JSON reply into an UpdateInfo. The base URL comes
 * from the system property checkupdate.server, with a built-in default. Null is returned when the
 * status is not 200, when the trimmed body has ten or fewer characters, or when any step throws,
 * including a missing JSON key.
 */
package com.peltevan.checkupdate.net;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.net.URLEncoder;

public class NetTools {

	public static UpdateInfo checkUpdate(String bundleid, String channel,
			String version) {
		UpdateInfo ui = new UpdateInfo();
		try {
			String url = System.getProperty("checkupdate.server", "http://m.publisher.example") + "/platform/operation/game/checkupdate";
			String cmd = "bundleid=" + URLEncoder.encode(bundleid, "UTF-8") + "&channel=" + URLEncoder.encode(channel, "UTF-8")
					+ "&version=" + URLEncoder.encode(version, "UTF-8");
			url += "?" + cmd;
			HttpGet httpget = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse reponse;

			String result = null;
			try {
				reponse = httpclient.execute(httpget);
				HttpEntity entity = reponse.getEntity();
				if (reponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(entity);
					result = result.replaceAll("\r", "");

				}
			} finally {
				// The connection manager is shut down in finally, so connections are released even
				// when execute or reading the entity throws.
				httpclient.getConnectionManager().shutdown();
			}

			Log.e("NetTools", "result=" + result);
			// A missing or very short body counts as no update information and is not handed to
			// the JSON parser.
			if (result == null || result.trim().length() <= 10) {
				return null;
			}
			JSONObject jo = new JSONObject(result);

			ui.gamename = jo.getString("gamename");
			ui.bundleid = jo.getString("bundleid");
			ui.channel = jo.getString("channel");
			ui.version = jo.getString("version");
			ui.must_update = jo.getInt("must_update");
			ui.download_link = jo.getString("download_link");

		} catch (Exception ex) {
			// Any failure, including a missing key or a wrongly typed must_update, yields null
			// rather than a partly filled object.
			ui = null;
		}
		return ui;
	}
}
