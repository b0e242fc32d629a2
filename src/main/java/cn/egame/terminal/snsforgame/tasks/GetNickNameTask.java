/*
 * Fetches the player's profile through SnsTask and hands the delegate the code, a UserInfo and the
 * new-player flag on the main thread.
 */
package cn.egame.terminal.snsforgame.tasks;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.UserInfo;
import cn.egame.terminal.snsforgame.tasks.delegates.GetNickNameDelegate;

/** Gets the player's nickname, and whether the player is new. */
public class GetNickNameTask extends SnsTask {
	private final int gameId;
	private final String token;
	private final GetNickNameDelegate delegate;

	public GetNickNameTask(int gameId, String token, GetNickNameDelegate delegate) {
		this.gameId = gameId;
		this.token = token;
		this.delegate = delegate;
	}

	@Override
	protected String url() {
		return UrlConfig.getNickNameUrl(gameId, token);
	}

	@Override
	protected void answer() {
		// An answer with no uid, as after a failed request where data is empty, gives a null
		// userInfo, and is_new then defaults to false.
		UserInfo userInfo = data.has("uid") ? new UserInfo(data.optInt("uid"), data.optString("nickname"),
				data.optString("phone")) : null;
		delegate.setResponse(code, userInfo, data.optBoolean("is_new"));
	}
}
