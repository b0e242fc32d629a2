/*
 * One suggested game, built by GetYouMaybeInterestTask from an entry's gid, name and icon fields;
 * the icon is a url, not an image.
 */
package cn.egame.terminal.snsforgame.cores;

/**
 * A game that may interest the player.
 */
public class GameInfo {
	private int gameId;
	private String gameName;
	private String gameIconUrl;

	public GameInfo(int gameId, String gameName, String gameIconUrl) {
		this.gameId = gameId;
		this.gameName = gameName;
		this.gameIconUrl = gameIconUrl;
	}

	public int getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGameIconUrl() {
		return gameIconUrl;
	}
}
