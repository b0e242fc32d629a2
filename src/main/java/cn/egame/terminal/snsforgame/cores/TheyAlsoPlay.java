/*
 * Result of GetTheyAlsoPlayTask: the server's total count, plus the players in the fetched page.
 */
package cn.egame.terminal.snsforgame.cores;

import java.util.ArrayList;
import java.util.List;

/**
 * How many others play this game, and some of them.
 */
public class TheyAlsoPlay {
	/**
	 * The server's total, not the size of playInfoList.
	 */
	private int playTotalNumber;
	private List<PlayInfo> playInfoList = new ArrayList<PlayInfo>();

	public TheyAlsoPlay(int playTotalNumber) {
		this.playTotalNumber = playTotalNumber;
	}

	public int getPlayTotalNumber() {
		return playTotalNumber;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<PlayInfo> getPlayInfoList() {
		return playInfoList;
	}

	public void addPlayInfo(PlayInfo playInfo) {
		playInfoList.add(playInfo);
	}
}
