package cn.egame.terminal.snsforgame.cores;

/**
 * One of the players who also play this game: id and avatar url.
 */
public class PlayInfo {
	private int playId;
	private String playIconUrl;

	public PlayInfo(int playId, String playIconUrl) {
		this.playId = playId;
		this.playIconUrl = playIconUrl;
	}

	public int getPlayId() {
		return playId;
	}

	public String getPlayIconUrl() {
		return playIconUrl;
	}
}
