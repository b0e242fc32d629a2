package cn.egame.terminal.snsforgame.cores;

/**
 * Colours for EgameSns.getColorString.
 */
public enum SnsColor {
	BLUE, RED
}
