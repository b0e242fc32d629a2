/*
 * Registers three broadcast receivers against one saved Context and reacts to community,
 * package-install and connectivity events. init stores the Context and registers them; release
 * unregisters all three and forgets the Context, and it does nothing when init was never called.
 * The receivers communicate with the rest of the SDK through static EgameSns fields
 * (isNetworkConnected, isInstalledApk, gameId, handler) and AccountKeeper's stored token.
 * Connectivity changes resend a cached score only when the network moves from down to up.
 */
package cn.egame.terminal.snsforgame.server.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.tasks.StartGameTask;
import cn.egame.terminal.snsforgame.tasks.delegates.StartGameDelegate;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsViewUtils;
import cn.egame.terminal.snsforgame.utils.Trace;
import cn.egame.terminal.utils.ApnUtils;

/**
 * 接收广播管理类
 * 
 * 
 */
public class EgameSnsReceiverManager {

	/**
	 * Set by init and cleared by release; submitCacheScore and the login branch read tokens
	 * through this field, not the callback's context, so they depend on init having run.
	 */
	private static Context mContext;

	// 社区sdk广播

	private static final String ACTION_PUSH_MSG = "cn.egame.terminal.snsplatform.community.ACTION_PUSH_MSG";// 推送信息

	private static final String ACTION_SNS_STARTED = "cn.egame.terminal.snsplatform.community.ACTION_SNS_STARTED";// sns社区已启动

	private static final String ACTION_SNS_LOGIN = "cn.egame.terminal.snsplatform.community.ACTION_SNS_LOGIN";// 游戏调用时自动登录

	private static final String ACTION_SNS_D = "cn.egame.terminal.snsplatform.community.ACTION_SNS_D";// sns调试开启广播

	private static final String KEY_GID = "key_gid";// 游戏标识游戏key

	private static final String KEY_PUSH_MSG = "key_push_msg";// 游戏内推送信息

	private static final String KEY_TOKEN = "access_token";// sns登录，统一授权后的token

	private static final String ACTION_ADD_PACKAGE = "android.intent.action.PACKAGE_ADDED"; // 新包安装

	private static final String ACTION_CONN_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";// 网络变化时提交未提交积分

	/**
	 * Single shared instances, so release can unregister exactly the objects init registered.
	 */
	private static BroadcastReceiver communityReceiver = new SdkCommunityReceiver();

	private static BroadcastReceiver packageReceiver = new PackageReceiver();

	private static BroadcastReceiver connReceiver = new ConnectivityChangeReceiver();

	/**
	 * 资源初始化
	 * 
	 */
	public static void init(Context context) {

		EgameSnsReceiverManager.mContext = context;

		// 推送、启动、登录及调试广播接收注册
		IntentFilter communityFilter = new IntentFilter();
		communityFilter.addAction(ACTION_PUSH_MSG);
		communityFilter.addAction(ACTION_SNS_STARTED);
		communityFilter.addAction(ACTION_SNS_LOGIN);
		communityFilter.addAction(ACTION_SNS_D);
		mContext.registerReceiver(communityReceiver, communityFilter);

		// 安装回调
		IntentFilter packageFilter = new IntentFilter();
		// PACKAGE_ADDED broadcasts carry a package: data URI, and a filter without this scheme
		// would not match them.
		packageFilter.addDataScheme("package");
		packageFilter.addAction(ACTION_ADD_PACKAGE);
		mContext.registerReceiver(packageReceiver, packageFilter);

		// 客户端网络发生变化时回调
		IntentFilter connFilter = new IntentFilter();
		connFilter.addAction(ACTION_CONN_CHANGE);
		mContext.registerReceiver(connReceiver, connFilter);
	}

	/**
	 * 资源释放
	 */
	public static void release() {
		if (mContext != null) {
			mContext.unregisterReceiver(communityReceiver);
			mContext.unregisterReceiver(packageReceiver);
			mContext.unregisterReceiver(connReceiver);
			mContext = null;
		}
	}

	/**
	 * 网络状态变更回调接收类
	 * 
	 */
	private static class ConnectivityChangeReceiver extends BroadcastReceiver {

		public static final String TAG = "CONNECTIVITY_CHANGE";

		@Override
		public void onReceive(Context context, Intent intent) {
			Trace.i(TAG, "ConnectivityChangeReceiver onReceive:" + intent.getAction());
			// The online-to-offline and offline-to-online transitions are tracked in
			// EgameSns.isNetworkConnected, so the submit only fires on the edge: e.g. false then
			// connected submits once and sets true, and a second connected broadcast does nothing.
			if (ApnUtils.checkNetWorkStatus(context)) {
				// 如果之前没网，现在网络已打开时，提交缓存的游戏积分信息

				if (!EgameSns.isNetworkConnected) {
					submitCacheScore();
				}
				EgameSns.isNetworkConnected = true;
			} else {
				EgameSns.isNetworkConnected = false;
			}
		}

		// 当网络打开时，提交缓存的游戏积分信息
		private void submitCacheScore() {
			// Both a positive cached score and a non-empty token are required before anything is
			// sent.
			if (PreferenceStorage.hasCacheGameScore(mContext) && !TextUtils.isEmpty(AccountKeeper.getToken(mContext))) {
				// A zero score placeholder; any positive cached score is larger, so a comparison
				// through getCacheGameScore would choose the cached one.
				GameScore gs = new GameScore(0, EgameSnsUtils.encrypt("0"), "", "");
				// If the handler has not been set yet the cached score stays stored and is not
				// sent.
				if (EgameSns.handler != null) {
					EgameSns.handler.sendMessage(EgameSns.handler.obtainMessage(EgameSns.SUBMIT_SCORE, gs));
				}
			}
		}
	}

	/**
	 * 新包安装回调接收类， 新包安装后，提示用户重新登录更新后的积分游戏
	 * 
	 */
	private static class PackageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (!TextUtils.isEmpty(action) && action.equals(ACTION_ADD_PACKAGE)) {
				String packageName = intent.getDataString();
				// getDataString gives the full package URI string, so this is a substring test
				// that also matches any package whose name contains the prefix.
				if (!TextUtils.isEmpty(packageName) && packageName.contains("cn.egame.terminal.snsplatform")) {
					// 当新包安装后，如果游戏在前台，启动sns login界面重新登录，更新最新积分游戏
					if (EgameSnsUtils.isAppOnTop(context)) {
						EgameSnsUtils.startSnsAppNormal(context);
					} else {
						// Records the install for later when the game is in the background,
						// because the login screen is only started while the app is on top.
						EgameSns.isInstalledApk = true;
					}
				}
			}
		}
	}

	/**
	 * 推送、启动、登录及调试广播接受类
	 * 
	 */
	static class SdkCommunityReceiver extends BroadcastReceiver {
		private SdkCommunityReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				// 推送信息
				if (action.equals(ACTION_PUSH_MSG)) {
					// 如果游戏正在前台

					if (EgameSnsUtils.isAppOnTop(context)) {
						// A missing gid extra yields -1, which the next check treats as a message
						// for every game.
						int gid = intent.getIntExtra(KEY_GID, -1);
						// 如果test或者与当前的游戏标识一致,显示推送信息
						if (gid == -1 || gid == EgameSns.gameId) {
							String msg = intent.getStringExtra(KEY_PUSH_MSG);
							if (!TextUtils.isEmpty(msg)) {
								EgameSnsViewUtils.showPushMsg(context, msg);
							}
						}
					}
				}
				// sdk社区已启动，改变安装及启动状态
				else if (action.equals(ACTION_SNS_STARTED)) {
					EgameSns.isInstalledApk = false;
				}
				// 游戏调用时自动登录
				else if (action.equals(ACTION_SNS_LOGIN)) {
					String token = intent.getStringExtra(KEY_TOKEN);
					// The start-game report only runs when the incoming token differs from the
					// stored one; setToken below still runs for every login broadcast, even when
					// the token is empty or unchanged.
					if (!TextUtils.isEmpty(token) && !token.equals(AccountKeeper.getToken(mContext))) {
						// token有变化时，统计开始游戏
						new StartGameTask(EgameSns.gameId, token, new StartGameDelegate() {
							@Override
							public void setResponse(int resultCode, long result) {
								if (resultCode == 0) {
									Trace.d("SNS_SDK", "Start game time: " + result + ".");
								}
							}
						}).execute();

					}
					// 保存token
					AccountKeeper.setToken(mContext, token);
				}
				// sdk调试操作，接入debug模式
				else if (action.equals(ACTION_SNS_D)) {
					// Turned on by broadcast and never turned off here.
					Trace.IS_DEBUG_MODE = true;
					// 开启日志
					Trace.lazy("----------SDK DEBUG MODE IS OPENED!----------");
				}
			}
		}

	}
}
