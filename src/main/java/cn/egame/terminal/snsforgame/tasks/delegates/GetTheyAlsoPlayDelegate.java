/*
 * Receives GetTheyAlsoPlayTask's code and its TheyAlsoPlay, which that task never passes as null.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;

public interface GetTheyAlsoPlayDelegate {
	void setResponse(int code, TheyAlsoPlay theyAlsoPlay);
}
