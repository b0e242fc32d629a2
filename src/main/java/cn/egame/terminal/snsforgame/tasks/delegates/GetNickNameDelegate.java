/*
 * Receives GetNickNameTask's code, the player or null, and the new-player flag.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.UserInfo;

public interface GetNickNameDelegate {
	void setResponse(int code, UserInfo userInfo, boolean isNewUser);
}
