package cn.egame.terminal.snsforgame.cores;

import java.util.ArrayList;
import java.util.List;

/**
 * Achievements not yet sent, in the order they were made.
 */
public class CacheGameAchievement {
	private List<GameAchievement> cacheGameAchievements = new ArrayList<GameAchievement>();

	public CacheGameAchievement() {
	}

	public List<GameAchievement> getCacheGameAchievements() {
		return cacheGameAchievements;
	}

	public void addCacheGameAchievement(GameAchievement gameAchievement) {
		cacheGameAchievements.add(gameAchievement);
	}
}
