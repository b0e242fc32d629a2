/*
 * Receives SwitchServerTask's code, the server or null, and the game id.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

public interface SwitchServerDelegate {
	void setResponse(int code, String server, int gid);
}
