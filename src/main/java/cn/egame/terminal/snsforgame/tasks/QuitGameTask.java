package cn.egame.terminal.snsforgame.tasks;

import cn.egame.terminal.snsforgame.configs.UrlConfig;

/** Tells the server that the player left the game. */
public class QuitGameTask extends SnsTask {
	private final int gameId;
	private final String token;

	public QuitGameTask(int gameId, String token) {
		this.gameId = gameId;
		this.token = token;
	}

	@Override
	protected String url() {
		return UrlConfig.getQuitGameUrl(gameId, token);
	}

	@Override
	protected void answer() {
	}
}
