/*
 * Sends the cached achievements one by one on the pool thread and gathers the refused ones in left
 * for the delegate.
 */
package cn.egame.terminal.snsforgame.tasks;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.CacheGameAchievement;
import cn.egame.terminal.snsforgame.cores.GameAchievement;
import cn.egame.terminal.snsforgame.tasks.delegates.SubmitAchievementDelegate;

/**
 * Sends each achievement in turn. Answers with those left to send and the code of the last
 * refusal, or 0 when all were taken.
 */
public class SubmitAchievementTask extends SnsTask {
	private final int gameId;
	private final String token;
	private final CacheGameAchievement achievements;
	private final CacheGameAchievement left = new CacheGameAchievement();
	private final SubmitAchievementDelegate delegate;
	private int lastRefusal = 0;

	public SubmitAchievementTask(int gameId, String token, CacheGameAchievement achievements,
			SubmitAchievementDelegate delegate) {
		this.gameId = gameId;
		this.token = token;
		this.achievements = achievements;
		this.delegate = delegate;
	}

	@Override
	protected void request() {
		// Overrides request, so one task runs several fetches in a row and url() is not used. Each
		// fetch resets code, so each achievement is judged on its own answer. Example: if the
		// second of three achievements gets 500 and the others get 0, left holds the second and
		// lastRefusal is 500. An empty cache sends nothing and answers 0 with an empty left.
		for (GameAchievement ga : achievements.getCacheGameAchievements()) {
			fetch(UrlConfig.getSubmitAchievementUrl(gameId, token, ga.getModel(), ga.getAchievementName(), ga.getDynamic()));
			if (code != 0) {
				lastRefusal = code;
				left.addCacheGameAchievement(ga);
			}
		}
	}

	@Override
	protected void answer() {
		delegate.setResponse(lastRefusal, left, null);
	}
}
