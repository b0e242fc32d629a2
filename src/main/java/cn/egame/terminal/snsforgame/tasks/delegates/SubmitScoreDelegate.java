/*
 * Receives SubmitScoreTask's code, the score left unsent or null, and the best score or null.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;

public interface SubmitScoreDelegate {
	void setResponse(int code, GameScore cacheGameScore, HistoryBestScore historyBestScore);
}
