package cn.egame.terminal.snsforgame.tasks;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.tasks.delegates.StartGameDelegate;

/** Tells the server that the player started the game; answers the server's time of it. */
public class StartGameTask extends SnsTask {
	private final int gameId;
	private final String token;
	private final StartGameDelegate delegate;

	public StartGameTask(int gameId, String token, StartGameDelegate delegate) {
		this.gameId = gameId;
		this.token = token;
		this.delegate = delegate;
	}

	@Override
	protected String url() {
		return UrlConfig.getStartGameUrl(gameId, token);
	}

	@Override
	protected void answer() {
		delegate.setResponse(code, data.optLong("timestamp"));
	}
}
