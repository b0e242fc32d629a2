package cn.egame.terminal.snsforgame.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the social SDK's server, which cannot be reached here: every endpoint that
 * UrlConfig builds, on com.sun.net.httpserver, with its state in memory. Answers are
 * {"code": c, "data": {...}}, computed from the requests and from the game catalogue that the
 * run or test gives with addGame. A token that is unknown answers -301, one made to expire -302.
 * Point the SDK at it with the system property sns.server.
 */
public class SnsServer {

	public static class Game {
		public int gid;
		public String clientId, name, kind, size, developer;
	}

	public static class User {
		public int uid;
		public String imsi, nickname, phone;
		boolean asked;
	}

	static class Score {
		int gid, uid, score;
		String model;
		long time;
	}

	public final Map<Integer, Game> games = new LinkedHashMap<Integer, Game>();
	public final Map<String, User> usersByImsi = new HashMap<String, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Set<String> expired = new LinkedHashSet<String>();
	public final Map<Integer, Set<Integer>> players = new HashMap<Integer, Set<Integer>>();
	private final List<Score> scores = new ArrayList<Score>();
	/** What was posted, as "gid uid text" lines; images by their byte count. */
	public final List<String> achievements = new ArrayList<String>(), dynamics = new ArrayList<String>(),
			images = new ArrayList<String>(), logs = new ArrayList<String>(), logouts = new ArrayList<String>();
	public final Map<Integer, Long> onlineTime = new HashMap<Integer, Long>();
	private HttpServer server;
	private String base;

	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		return base;
	}

	public synchronized Game addGame(int gid, String clientId, String name, String kind, String size, String developer) {
		Game g = new Game();
		g.gid = gid;
		g.clientId = clientId;
		g.name = name;
		g.kind = kind;
		g.size = size;
		g.developer = developer;
		games.put(gid, g);
		return g;
	}

	/** A player of the game, as if it had signed in with that imsi, started the game and scored. */
	public synchronized User addPlayer(int gid, String imsi, String nickname, int score) {
		User u = user(imsi);
		u.nickname = nickname;
		u.asked = true;
		tokens.put("t" + (tokens.size() + 1) + "-" + imsi, u);
		players(gid).add(u.uid);
		if (score > 0) {
			record(gid, u.uid, "", score);
		}
		return u;
	}

	public synchronized void expire(String token) {
		expired.add(token);
	}

	public synchronized String tokenOf(String imsi) {
		for (Map.Entry<String, User> e : tokens.entrySet()) {
			if (e.getValue().imsi.equals(imsi) && !expired.contains(e.getKey())) {
				return e.getKey();
			}
		}
		return null;
	}

	private User user(String imsi) {
		User u = usersByImsi.get(imsi);
		if (u == null) {
			u = new User();
			u.uid = 1000 + usersByImsi.size();
			u.imsi = imsi;
			u.nickname = "玩家" + u.uid;
			u.phone = "00000000000";
			usersByImsi.put(imsi, u);
		}
		return u;
	}

	private Set<Integer> players(int gid) {
		Set<Integer> set = players.get(gid);
		if (set == null) {
			set = new LinkedHashSet<Integer>();
			players.put(gid, set);
		}
		return set;
	}

	private User byUid(int uid) {
		for (User u : usersByImsi.values()) {
			if (u.uid == uid) {
				return u;
			}
		}
		return null;
	}

	private void record(int gid, int uid, String model, int value) {
		Score s = new Score();
		s.gid = gid;
		s.uid = uid;
		s.model = model;
		s.score = value;
		s.time = System.currentTimeMillis();
		scores.add(s);
	}

	/** Each player's best score in the game since the given time, best first. */
	private List<int[]> board(int gid, long since) {
		Map<Integer, Integer> best = new HashMap<Integer, Integer>();
		for (Score s : scores) {
			if (s.gid == gid && s.time >= since && (!best.containsKey(s.uid) || best.get(s.uid) < s.score)) {
				best.put(s.uid, s.score);
			}
		}
		List<int[]> board = new ArrayList<int[]>();
		for (Map.Entry<Integer, Integer> e : best.entrySet()) {
			board.add(new int[] { e.getKey(), e.getValue() });
		}
		board.sort((a, b) -> b[1] != a[1] ? b[1] - a[1] : a[0] - b[0]);
		return board;
	}

	private static int place(List<int[]> board, int uid) {
		for (int i = 0; i < board.size(); i++) {
			if (board.get(i)[0] == uid) {
				return i;
			}
		}
		return -1;
	}

	private static Map<String, String> params(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			if (!pair.isEmpty()) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return q;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		if (body.length > 0) {
			q.putAll(params(new String(body, StandardCharsets.UTF_8)));
		}
		try {
			if (path.startsWith("/icon/")) {
				BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
				Color color = new Color(path.hashCode() & 0xffffff);
				for (int i = 0; i < 64; i++) {
					img.setRGB(i % 8, i / 8, color.getRGB());
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				send(ex, "application/octet-stream", png.toByteArray());
			} else {
				send(ex, "application/json", answer(path, q).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized JSONObject answer(String path, Map<String, String> q) throws JSONException {
		JSONObject data = new JSONObject();
		int gid = q.containsKey("gid") ? Integer.parseInt(q.get("gid")) : 0;
		if (path.equals("/api/v1/sns/server.json")) {
			Game game = null;
			for (Game g : games.values()) {
				game = g.clientId.equals(q.get("client_id")) ? g : game;
			}
			return ok(data.put("server", base).put("gid", game == null ? 0 : game.gid));
		}
		if (path.equals("/oauth/access_token")) {
			String imsi = q.get("imsi");
			if (imsi == null || imsi.isEmpty()) {
				return new JSONObject().put("code", -1);
			}
			String token = "t" + (tokens.size() + 1) + "-" + imsi;
			tokens.put(token, user(imsi));
			return ok(data.put("access_token", token));
		}
		if (path.equals("/api/v1/sns/log/set.json")) {
			logs.add(new java.util.TreeMap<String, String>(q).toString());
			return ok(data);
		}
		String token = q.get("access_token");
		if (token != null && expired.contains(token)) {
			return new JSONObject().put("code", -302);
		}
		User me = tokens.get(token);
		if (me == null) {
			return new JSONObject().put("code", -301);
		}
		switch (path) {
			case "/api/v1/user/nickname.json":
				data.put("uid", me.uid).put("nickname", me.nickname).put("phone", me.phone).put("is_new", !me.asked);
				me.asked = true;
				return ok(data);
			case "/api/v1/sns/game/user/login.json":
				players(gid).add(me.uid);
				return ok(data.put("timestamp", System.currentTimeMillis()));
			case "/api/v1/sns/game/user/logout.json":
				logouts.add(gid + " " + me.uid);
				return ok(data);
			case "/api/v1/sns/game/user.json": {
				JSONArray list = new JSONArray();
				int total = 0;
				for (int uid : players(gid)) {
					if (uid != me.uid && total++ < Integer.parseInt(q.get("page_size"))) {
						list.put(new JSONObject().put("id", uid).put("icon", base + "/icon/u" + uid + ".png"));
					}
				}
				return ok(data.put("total", total).put("list", list));
			}
			case "/api/v1/sns/user/interest/game.json":
			case "/api/v1/sns/game/recommend.json":
			case "/api/v1/sns/user/dev/game.json": {
				JSONArray list = new JSONArray();
				Game own = games.get(gid);
				for (Game g : games.values()) {
					boolean wanted = path.contains("interest") ? !players(g.gid).contains(me.uid)
							: path.contains("dev") ? own != null && own.developer.equals(g.developer) : true;
					if (g.gid != gid && wanted) {
						list.put(new JSONObject().put("gid", g.gid).put("name", g.name).put("kind", g.kind).put("size", g.size)
								.put("icon", base + "/icon/g" + g.gid + ".png").put("url", base + "/download/" + g.gid + ".apk"));
					}
				}
				return ok(data.put("list", list));
			}
			case "/api/v1/sns/game/score.json":
				if ("2".equals(q.get("score_type"))) {
					achievements.add(gid + " " + me.uid + " " + q.get("score_name"));
					return ok(data);
				}
				record(gid, me.uid, q.get("score_key"), Integer.parseInt(q.get("score")));
				return ok(mine(gid, me, data).put("model", q.get("score_key")));
			case "/api/v1/sns/game/user/markinfo.json":
				return ok(mine(gid, me, data).put("nickname", me.nickname));
			case "/api/v1/sns/game/rank.json": {
				Calendar midnight = Calendar.getInstance();
				midnight.set(Calendar.HOUR_OF_DAY, 0);
				midnight.set(Calendar.MINUTE, 0);
				midnight.set(Calendar.SECOND, 0);
				List<int[]> board = board(gid, "day".equals(q.get("type")) ? midnight.getTimeInMillis() : 0);
				JSONArray list = new JSONArray();
				for (int i = 0; i < board.size(); i++) {
					list.put(new JSONObject().put("rank", i + 1).put("nickname", byUid(board.get(i)[0]).nickname)
							.put("score", board.get(i)[1]));
				}
				return ok(data.put("list", list));
			}
			case "/api/v1/sns/msg/send.json":
				if ("2".equals(q.get("msg_type"))) {
					images.add(gid + " " + me.uid + " " + java.util.Base64.getDecoder().decode(q.get("image")).length);
				} else {
					dynamics.add(gid + " " + me.uid + " " + q.get("model") + " " + q.get("msg"));
				}
				return ok(data);
			case "/api/v1/sns/game/user/submit_time.json":
				Long sum = onlineTime.get(me.uid);
				onlineTime.put(me.uid, (sum == null ? 0 : sum) + Long.parseLong(q.get("online_time")));
				return ok(data);
			default:
				return new JSONObject().put("code", 404);
		}
	}

	/** The player's best score in the game, its rank and the player just ahead. */
	private JSONObject mine(int gid, User me, JSONObject data) throws JSONException {
		List<int[]> board = board(gid, 0);
		int at = place(board, me.uid);
		if (at >= 0) {
			data.put("best_score", board.get(at)[1]).put("score", board.get(at)[1]).put("rank", String.valueOf(at + 1));
			if (at > 0) {
				data.put("pre_uid", board.get(at - 1)[0]).put("pre_nickname", byUid(board.get(at - 1)[0]).nickname);
			}
		}
		return data;
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return new JSONObject().put("code", 0).put("data", data);
	}
}
