/*
 * Requests suggested games, builds a YouMaybeInterest from the answer's list and passes it with
 * the code to the delegate on the main thread.
 */
package cn.egame.terminal.snsforgame.tasks;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.GameInfo;
import cn.egame.terminal.snsforgame.cores.YouMaybeInterest;
import cn.egame.terminal.snsforgame.tasks.delegates.GetYouMaybeInterestDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

/** Gets the games that may interest the player. */
public class GetYouMaybeInterestTask extends SnsTask {
	private final int gameId;
	private final String token;
	private final GetYouMaybeInterestDelegate delegate;

	public GetYouMaybeInterestTask(int gameId, String token, GetYouMaybeInterestDelegate delegate) {
		this.gameId = gameId;
		this.token = token;
		this.delegate = delegate;
	}

	@Override
	protected String url() {
		return UrlConfig.getYouMaybeInterest(gameId, token);
	}

	@Override
	protected void answer() {
		YouMaybeInterest interest = new YouMaybeInterest();
		JSONArray list = data.optJSONArray("list");
		// The null check on list keeps a missing list from failing the loop; the delegate then
		// gets an empty YouMaybeInterest, for example after a failed request.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject jo = list.optJSONObject(i);
			// gid, name and icon map onto GameInfo's id, name and icon url.
			interest.addGameInfo(new GameInfo(jo.optInt("gid"), jo.optString("name"), jo.optString("icon")));
		}
		delegate.setResponse(code, interest);
	}
}
