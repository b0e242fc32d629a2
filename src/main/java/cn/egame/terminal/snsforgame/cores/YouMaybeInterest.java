/*
 * Holds suggested games in the order GetYouMaybeInterestTask adds them; getGameInfoList returns
 * the live list, not a copy.
 */
package cn.egame.terminal.snsforgame.cores;

import java.util.ArrayList;
import java.util.List;

/**
 * Games that may interest the player.
 */
public class YouMaybeInterest {
	private List<GameInfo> gameInfoList = new ArrayList<GameInfo>();

	public YouMaybeInterest() {
	}

	public List<GameInfo> getGameInfoList() {
		return gameInfoList;
	}

	public void addGameInfo(GameInfo gameInfo) {
		gameInfoList.add(gameInfo);
	}
}
