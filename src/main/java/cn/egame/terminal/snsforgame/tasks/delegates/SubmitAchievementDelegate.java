/*
 * Receives SubmitAchievementTask's last refusal code, the refused achievements, and null in place
 * of a best score.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.CacheGameAchievement;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;

public interface SubmitAchievementDelegate {
	void setResponse(int code, CacheGameAchievement cacheGameAchievement, HistoryBestScore historyBestScore);
}
