/*
 * Sends broadcasts that tell a community app when the game moves to the front or back, and when
 * the player switches server. The state broadcast carries the game id, the front flag and the
 * current access token, and is limited to one package. The two-argument form gets the front flag
 * from EgameSnsUtils.isAppOnTop.
 */
package cn.egame.terminal.snsforgame.server.handler;

import android.content.Context;
import android.content.Intent;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

public class SdkCommunityHandler {

	private static final String ACTION_GAME_STATE = "cn.egame.terminal.snsplatform.community.ACTION_GAME_STATE";
	private static final String ACTION_SWITCH_SERVER = "cn.egame.terminal.snsplatform.community.ACTION_SWITCH_SERVER";

	private static final String KEY_STATE = "key_state";
	private static final String KEY_TOKEN = "key_token";
	private static final String KEY_SERVER = "key_server";
	private static final String KEY_GID = "key_gid";

	/**
	 * 广播当前游戏处于哪种状态
	 *
	 * @param context 当前Activity或者Application
	 * @param gid     游戏id
	 * @param isFront 游戏是否在前台
	 */
	public static void notifyGameState(Context context, int gid, boolean isFront) {
		Intent i = new Intent(ACTION_GAME_STATE);
		i.putExtra(KEY_GID, gid);
		i.putExtra(KEY_STATE, isFront);
		// The token is read through EgameSns.context, while the context argument is used only to
		// send the broadcast.
		i.putExtra(KEY_TOKEN, AccountKeeper.getToken(EgameSns.context));
		i.setPackage("cn.egame.terminal.snsplatform"); // the token goes to the community app alone
		context.sendBroadcast(i);
		Trace.lazy("Sdk:Switch gid to " + gid + ".");
	}

	/**
	 * 广播当前游戏处于哪种状态, 以游戏是否在前台显示判断游戏状态
	 *
	 * @param context Activity或者Application
	 * @param gid     游戏id
	 */
	public static void notifyGameState(Context context, int gid) {
		boolean isFront = EgameSnsUtils.isAppOnTop(context);
		notifyGameState(context, gid, isFront);
	}

	/**
	 * 广播游戏切换服务器
	 *
	 * @param context context
	 * @param server  服务器名称
	 */
	public static void notifySwitchServer(Context context, String server) {
		// The server switch broadcast carries only the server name, with no game id or token, and
		// sets no target package.
		Intent i = new Intent(ACTION_SWITCH_SERVER);
		i.putExtra(KEY_SERVER, server);
		context.sendBroadcast(i);
	}

}
