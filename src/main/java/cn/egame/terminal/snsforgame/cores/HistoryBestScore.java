/*
 * Built by SubmitScoreTask only when the submit returned code 0 and the answer has best_score;
 * otherwise the delegate gets null.
 */
package cn.egame.terminal.snsforgame.cores;

/**
 * The player's best score with its rank and model, and the player just ahead.
 */
public class HistoryBestScore {
	private int bestScore;
	/**
	 * The rank and the model are kept as the server's text.
	 */
	private String bestRank;
	private String bestModel;
	/**
	 * preUserId and preNickname describe the player just ahead; optInt gives 0 when pre_uid is
	 * missing.
	 */
	private int preUserId;
	private String preNickname;

	public HistoryBestScore(int bestScore, String bestRank, String bestModel, int preUserId, String preNickname) {
		this.bestScore = bestScore;
		this.bestRank = bestRank;
		this.bestModel = bestModel;
		this.preUserId = preUserId;
		this.preNickname = preNickname;
	}

	public int getBestScore() {
		return bestScore;
	}

	public String getBestRank() {
		return bestRank;
	}

	public String getBestModel() {
		return bestModel;
	}

	public int getPreUserId() {
		return preUserId;
	}

	public String getPreNickname() {
		return preNickname;
	}
}
