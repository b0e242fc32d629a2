/*
 * Holds one achievement until SubmitAchievementTask sends it. That task builds its url from model,
 * name and dynamic, so achievementId travels with the object but is not part of that request.
 */
package cn.egame.terminal.snsforgame.cores;

/**
 * An achievement to submit: its id, name, rank model and dynamic text.
 */
public class GameAchievement {
	private int achievementId;
	private String achievementName;
	private String model;
	private String dynamic;

	public GameAchievement(int achievementId, String achievementName, String model, String dynamic) {
		this.achievementId = achievementId;
		this.achievementName = achievementName;
		this.model = model;
		this.dynamic = dynamic;
	}

	public int getAchievementId() {
		return achievementId;
	}

	public String getAchievementName() {
		return achievementName;
	}

	public String getModel() {
		return model;
	}

	public String getDynamic() {
		return dynamic;
	}
}
