/*
 * Requests one page of other players, turns the answer into a TheyAlsoPlay and passes it to the
 * delegate on the main thread.
 */
package cn.egame.terminal.snsforgame.tasks;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.PlayInfo;
import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;
import cn.egame.terminal.snsforgame.tasks.delegates.GetTheyAlsoPlayDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

/** Gets how many others play this game, and the first of them. */
public class GetTheyAlsoPlayTask extends SnsTask {
	/**
	 * Page size sent to the server in the url.
	 */
	private static final int PAGE_SIZE = 5;
	private final int gameId;
	private final String token;
	private final GetTheyAlsoPlayDelegate delegate;

	public GetTheyAlsoPlayTask(int gameId, String token, GetTheyAlsoPlayDelegate delegate) {
		this.gameId = gameId;
		this.token = token;
		this.delegate = delegate;
	}

	@Override
	protected String url() {
		return UrlConfig.getTheyAlsoPlayUrl(gameId, token, PAGE_SIZE);
	}

	@Override
	protected void answer() {
		// A missing total gives 0 and a missing list leaves the player list empty, so the delegate
		// always receives an object, even after a failed request.
		TheyAlsoPlay theyAlsoPlay = new TheyAlsoPlay(data.optInt("total"));
		JSONArray list = data.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject jo = list.optJSONObject(i);
			theyAlsoPlay.addPlayInfo(new PlayInfo(jo.optInt("id"), jo.optString("icon")));
		}
		delegate.setResponse(code, theyAlsoPlay);
	}
}
