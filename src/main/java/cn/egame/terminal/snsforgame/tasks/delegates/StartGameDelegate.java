/*
 * Receives StartGameTask's code and the server's timestamp, or 0 when it is absent.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

public interface StartGameDelegate {
	void setResponse(int code, long timeStamp);
}
