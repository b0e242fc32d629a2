package cn.egame.terminal.snsforgame.cores;

/**
 * A game dynamic (news line) to post under a model.
 */
public class GameDynamic {
	private String model;
	private String text;

	public GameDynamic(String model, String text) {
		this.model = model;
		this.text = text;
	}

	public String getModel() {
		return model;
	}

	public String getText() {
		return text;
	}
}
