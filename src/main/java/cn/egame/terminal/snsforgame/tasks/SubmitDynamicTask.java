/*
 * Posts one dynamic built from the GameDynamic's model and text. The answer is ignored, so neither
 * the code nor the result reaches a caller.
 */
package cn.egame.terminal.snsforgame.tasks;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.GameDynamic;

/** Posts a game dynamic. */
public class SubmitDynamicTask extends SnsTask {
	private final int gameId;
	private final String token;
	private final GameDynamic gameDynamic;

	public SubmitDynamicTask(int gameId, String token, GameDynamic gameDynamic) {
		this.gameId = gameId;
		this.token = token;
		this.gameDynamic = gameDynamic;
	}

	@Override
	protected String url() {
		return UrlConfig.getSubmitDynamicUrl(gameId, token, gameDynamic.getModel(), gameDynamic.getText());
	}

	/**
	 * Empty answer: the server's code is dropped.
	 */
	@Override
	protected void answer() {
	}
}
