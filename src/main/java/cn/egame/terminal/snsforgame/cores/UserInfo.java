/*
 * The signed-in player as GetNickNameTask builds it from uid, nickname and phone; that task passes
 * null instead when the answer has no uid.
 */
package cn.egame.terminal.snsforgame.cores;

/**
 * The signed-in player.
 */
public class UserInfo {
	private int userId;
	private String nickname;
	private String phoneNum;

	public UserInfo(int userId, String nickname, String phoneNum) {
		this.userId = userId;
		this.nickname = nickname;
		this.phoneNum = phoneNum;
	}

	public int getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoneNum() {
		return phoneNum;
	}
}
