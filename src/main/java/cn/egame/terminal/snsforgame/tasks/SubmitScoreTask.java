package cn.egame.terminal.snsforgame.tasks;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;
import cn.egame.terminal.snsforgame.tasks.delegates.SubmitScoreDelegate;

/**
 * Sends a score. Answers with what is left to send (the score, unless it was taken) and the best
 * score that the server keeps for the player.
 */
public class SubmitScoreTask extends SnsTask {
	private final int gameId;
	private final String token;
	private final GameScore gameScore;
	private final SubmitScoreDelegate delegate;

	public SubmitScoreTask(int gameId, String token, GameScore gameScore, SubmitScoreDelegate delegate) {
		this.gameId = gameId;
		this.token = token;
		this.gameScore = gameScore;
		this.delegate = delegate;
	}

	@Override
	protected String url() {
		return UrlConfig.getSubmitScoreUrl(gameId, token, gameScore.getModel(), gameScore.getScore(),
				gameScore.getEncryptScore(), gameScore.getDynamic());
	}

	@Override
	protected void answer() {
		HistoryBestScore best = code == 0 && data.has("best_score") ? new HistoryBestScore(data.optInt("best_score"),
				data.optString("rank"), data.optString("model"), data.optInt("pre_uid"), data.optString("pre_nickname")) : null;
		delegate.setResponse(code, code == 0 ? null : gameScore, best);
	}
}
