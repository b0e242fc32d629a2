/*
 * Receives GetYouMaybeInterestTask's code and its suggested games.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.YouMaybeInterest;

public interface GetYouMaybeInterestDelegate {
	void setResponse(int code, YouMaybeInterest youMaybeInterest);
}
