package cn.egame.terminal.snsforgame.cores;

/**
 * A score to submit: its value, the game's signature of it, the rank model and the dynamic text.
 */
public class GameScore {
	private int score;
	private String encryptScore;
	private String model;
	private String dynamic;

	public GameScore(int score, String encryptScore, String model, String dynamic) {
		this.score = score;
		this.encryptScore = encryptScore;
		this.model = model;
		this.dynamic = dynamic;
	}

	public int getScore() {
		return score;
	}

	public String getEncryptScore() {
		return encryptScore;
	}

	public String getModel() {
		return model;
	}

	public String getDynamic() {
		return dynamic;
	}
}
