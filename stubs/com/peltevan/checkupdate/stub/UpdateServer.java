package com.peltevan.checkupdate.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the publisher's update server, which cannot be reached here. It holds the latest
 * build per bundle id and channel, as the run or test publishes it, in memory. A check answers
 * with that build (the fields NetTools reads, download_link pointing at this server) when the
 * requested version is older, and with an empty body when it is not; the APK is served under
 * /download/. Point the app at it with the system property checkupdate.server.
 */
public class UpdateServer {

	static class Build {
		String gamename, version;
		int mustUpdate;
		byte[] apk;
	}

	private final Map<String, Build> builds = new HashMap<String, Build>();
	private HttpServer server;

	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/platform/operation/game/checkupdate", this::check);
		server.createContext("/download/", this::download);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void publish(String bundleid, String channel, String gamename, String version, int mustUpdate, byte[] apk) {
		Build build = new Build();
		build.gamename = gamename;
		build.version = version;
		build.mustUpdate = mustUpdate;
		build.apk = apk;
		builds.put(bundleid + "/" + channel, build);
	}

	private synchronized void check(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String key = query.get("bundleid") + "/" + query.get("channel");
		Build build = builds.get(key);
		String body = "";
		if (build != null && older(query.get("version"), build.version)) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("gamename", build.gamename).put("bundleid", query.get("bundleid")).put("channel", query.get("channel"))
						.put("version", build.version).put("must_update", build.mustUpdate)
						.put("download_link", "http://127.0.0.1:" + server.getAddress().getPort() + "/download/" + key + ".apk");
			} catch (org.json.JSONException e) {
				throw new IOException(e);
			}
			body = jo.toString();
		}
		send(exchange, 200, body.getBytes("UTF-8"));
	}

	private synchronized void download(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Build build = builds.get(path.substring("/download/".length(), path.length() - ".apk".length()));
		if (build == null) {
			send(exchange, 404, new byte[0]);
		} else {
			send(exchange, 200, build.apk);
		}
	}

	/** Dotted versions compared part by part as numbers; a missing part counts as 0. */
	static boolean older(String asked, String latest) {
		String[] a = asked == null ? new String[0] : asked.split("\\."), b = latest.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0, y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
