/*
 * Receives GetTokenTask's code and the token, or null when none came back.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

public interface GetTokenDelegate {
	void setResponse(int code, String accessToken);
}
