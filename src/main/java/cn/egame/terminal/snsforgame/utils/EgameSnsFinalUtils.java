package cn.egame.terminal.snsforgame.utils;

/**
 * Fixed texts of the SDK; each %s takes a value.
 */
public class EgameSnsFinalUtils {
	public static final String BLUE_HTML = "<font color=\"#1e66d0\">%s</font>";
	public static final String RED_HTML = "<font color=\"#d01e1e\">%s</font>";
	public static final String WELCOME = "欢迎你，%s！";
	public static final String SCORE_AND_RANK = "%s，你的最好成绩%s分，排名第%s";
	public static final String THEY_ALSO_PLAY = "%s人也在玩";
}
