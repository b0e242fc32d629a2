/*
 * Builds usage-log request URLs for page views and user actions, and sends each one on a new
 * background thread. Any failure is ignored. Each URL is the log endpoint from UrlConfig, then the
 * access token from AccountKeeper, then a page or action code, then an optional "&is_cp=1" flag.
 * Action URLs may also carry up to three URL-encoded extras. The param helpers return the "&key="
 * text so a caller can append its own value. The nested classes hold the numeric codes that
 * callers pass in.
 */
package cn.egame.terminal.snsforgame.operators;

import android.content.Context;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;

import java.net.URLEncoder;

public class OperatorLog {

	/**
	 * These are the query parameter names used by the param helpers, so renaming one changes every
	 * log URL built from them.
	 */
	public static final String KEY_PAGE_CODE = "log_page_code";
	public static final String KEY_ACTION_CODE = "log_action_code";
	public static final String KEY_CHANNEL_CODE = "log_channel";

	/**
	 * The no-argument form ends at "=", and the caller must append the code itself. The int
	 * overload below appends it, so 50001 gives "&log_page_code=50001".
	 */
	public static String getPCParam() {
		return "&" + KEY_PAGE_CODE + "=";
	}

	public static String getPCParam(int pageCode) {
		return "&" + KEY_PAGE_CODE + "=" + pageCode;
	}

	public static String getACParam() {
		return "&" + KEY_ACTION_CODE + "=";
	}

	public static String getACParam(int actionCode) {
		return "&" + KEY_ACTION_CODE + "=" + actionCode;
	}

	/**
	 * There is only a prefix form here; whoever calls it appends the channel value.
	 */
	public static String getCHParam() {
		return "&" + KEY_CHANNEL_CODE + "=";
	}

	/**
	 * When the flag is false this returns an empty string, so the URL gains no parameter at all.
	 */
	private static String getCustomParam(boolean isCustom) {
		return isCustom ? "&is_cp=1" : "";
	}

	public static void recordPageLog(final Context context, final int pageCode) {
		recordPageLog(context, pageCode, false);
	}

	public static void recordPageLog(final Context context, final int pageCode, final boolean isCustom) {
		// The request runs on its own thread so the caller never blocks on the network. Each log
		// call starts a new thread, and nothing waits for it.
		new Thread("page_log") {

			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				sb.append(UrlConfig.getLogSetUrl());
				sb.append("access_token=");
				// The token is appended even when empty. With token T, page 50000 and isCustom
				// true, the URL ends "access_token=T&log_page_code=50000&is_cp=1".
				sb.append(AccountKeeper.getToken(EgameSns.context));
				sb.append(getPCParam());
				sb.append(pageCode);
				sb.append(getCustomParam(isCustom));

				try {
					// Exceptions are swallowed, so a failed log request is dropped and never
					// retried.
					HttpConnect.getHttpString(sb.toString());
				} catch (Exception e) {
				}
			}
		}.start();
	}

	public static void recordActionLog(final Context context, final int actionCode) {
		// Casting null to String[] selects the varargs overload with a null array, which the exts
		// check below skips.
		recordActionLog(context, actionCode, (String[]) null);
	}

	public static void recordActionLog(final Context context, final int actionCode, final String... exts) {
		recordActionLog(context, actionCode, false, exts);
	}

	public static void recordActionLog(final Context context, final int actionCode, final boolean isCustom,
			final String... exts) {
		new Thread("page_log") {

			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				sb.append(UrlConfig.getLogSetUrl());
				// When the token is empty, access_token is left out and the URL goes straight from
				// the endpoint to "&log_action_code=".
				if (!TextUtils.isEmpty(AccountKeeper.getToken(EgameSns.context))) {
					sb.append("access_token=");
					sb.append(AccountKeeper.getToken(EgameSns.context));
				}
				sb.append(getACParam());
				sb.append(actionCode);
				sb.append(getCustomParam(isCustom));

				// at most three extra parameters ext1..ext3
				if (exts != null && exts.length > 0) {
					// The counter numbers the extras from 1. For exts {"a b", "c", "d", "e"} the
					// URL gains "&ext1=a+b&ext2=c&ext3=d", and "e" is dropped because the loop
					// breaks once the counter reaches 3.
					int i = 0;
					for (String ext : exts) {
						sb.append("&ext" + (++i) + "=" + URLEncoder.encode(ext));
						if (i == 3) {
							break;
						}
					}
				}

				try {
					HttpConnect.getHttpString(sb.toString());
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Page codes 50000 to 50034 run consecutively, while the ranking entries below use the
	 * six-digit values 500011 to 500015.
	 */
	public static class PageCode {
		public static final int GAME_HOME = 50000;
		public static final int RANK_HOME = 50001;
		public static final int GAME_DYNAMIC = 50002;
		public static final int THEY_PLAY = 50003;
		public static final int GAME_RECOMMEND = 50004;
		public static final int DEVELOPER_GAME = 50005;
		public static final int HOME_ME = 50006;
		public static final int HOME_FRIEND = 50007;
		public static final int SETTING = 50008;
		public static final int MY_USER_INFO = 50009;
		public static final int MY_ACCOUNT = 50010;
		public static final int FRIEND_MSG = 50011;
		public static final int SYSTEM_MSG = 50012;
		public static final int FRIEND_LIST = 50013;
		public static final int FRIEND_RECOMMEND = 50014;
		public static final int FRIEND_SEARCH = 50015;
		public static final int MY_GAME = 50016;
		public static final int MY_VISITORS = 50017;
		public static final int HIS_FRIEND = 50018;
		public static final int HIS_GAME = 50019;
		public static final int HIS_VISITORS = 50020;
		public static final int GAME_DETAIL = 50021;
		public static final int MENU = 50022;
		public static final int PASSWORD = 50023;
		public static final int REGISTER = 50024;
		public static final int NOVICE_MISSION = 50025;
		public static final int BINDING_MOBILE = 50026;
		public static final int BINDING_EMAIL = 50027;
		public static final int MISSION_SUCCESSFUL = 50028;
		public static final int MISSION_FAILED = 50029;
		public static final int GAMEYOUMAYLIKE = 50030;
		public static final int FLOAT_RANK_TODAY = 50031; // 浮点今日排行
		public static final int FLOAT_RANK_ALL = 50032; // 浮点全部排行
		public static final int FLOAT_DEVELOPER_GAME = 50033; // CP应用
		public static final int FLOAT_RECOMMEND_GAME = 50034; // 精品推荐
		/**
		 * 好友今日排行
		 */
		public static final int RANK_FRIEND_TODAY = 500013;
		/**
		 * 好友本周排行
		 */
		public static final int RANK_FRIEND = 500014;
		/**
		 * 全部今日排行
		 */
		public static final int RANK_ALL_TODAY = 500011;
		/**
		 * 全部本周排行
		 */
		public static final int RANK_ALL = 500012;
		/**
		 * 排行单机列表
		 */
		public static final int RANK_LIST = 500015;

	}

	/**
	 * Action Code
	 */
	public static class ACTION_CODE {
		/**
		 * 用户主动注册
		 */
		public static final int USER_REGIST_INITIATIVE = 60000;

		/**
		 * 用户不完成密码
		 */
		public static final int USER_COMPLETE_PASSWORD = 60001;

		/**
		 * 普通用户登录不能画像用户
		 *
		 */
		public static final int GENERAL_USER_LOGIN = 60002;

		/**
		 * 安装SDK
		 */
		public static final int INSTALL_SDK = 61000;

		/**
		 * 卸载SDK
		 */
		public static final int UNINSTALL_SDK = 61001;

		/**
		 * 访问SDK
		 */
		public static final int VISIT_SDK = 61002;

		/**
		 * 点击菜单
		 */
		public static final int CLICK_MENU = 61003;

		/**
		 * 领取工资
		 */
		public static final int CLICK_WAGE = 61004;

		/**
		 * 上传头像
		 */
		public static final int UPLOAD_AVATAR = 61005;

		/**
		 * 注册用户下载游戏
		 */
		public static final int DOWN_GAME = 61006;

		/**
		 * 玩家加好友
		 */
		public static final int ADD_FRIEND = 61007;

		/**
		 * 接受好友邀请
		 */
		public static final int ACCEPT_FRIEND = 61008;

		/**
		 * 打招呼
		 */
		public static final int SAY_HI = 61009;

		/**
		 * 发消息
		 */
		public static final int SEND_MESSAGE = 61010;

		/**
		 * 分享游戏
		 */
		public static final int SHARE_GAME = 61011;

		/**
		 * 修改基本信息
		 */
		public static final int MODIFY_INFO = 61012;

		/**
		 * 修改爱好
		 */
		public static final int MODIFY_HOBBY = 61014;
		/**
		 * 注册新手任务
		 */
		public static final int CLICK_NOVICE_MISSION = 62000;
		/**
		 * 完成新手任务
		 */
		public static final int COMPLITE_NOVICE_MISSION = 62001;
		/**
		 * 发送验证码
		 */
		public static final int ISSUE_VERIFY_CODE = 62002;
		/**
		 * 完成手机绑定
		 */
		public static final int COMPLETE_BINDING_MOBILE = 62003;
		/**
		 * 发送验证邮箱
		 */
		public static final int ISSUE_VERIFY_EMAIL = 62004;
		/**
		 * 完成邮箱绑定
		 */
		public static final int COMPLETE_BINDING_EMAIL = 62005;
		/**
		 * 点击广告
		 */
		public static final int CLICK_AD = 63000;
		/**
		 * 开始游戏
		 */
		public static final int START_GAME = 64000;
		/**
		 * 停留时长
		 */
		public static final int STAYTIME = 65000;
		/**
		 * 浮点社区
		 */
		public static final int FLOAT_COMMUNITY = 66000;
		/**
		 * 浮点更多游戏
		 */
		public static final int FLOAT_MORE_GAME = 66002;
		/**
		 * 浮点排行
		 */
		public static final int FLOAT_RANK = 66001;
		/**
		 * 浮点截屏
		 */
		public static final int FLOAT_SCREENSHOT = 66003;
		/**
		 * 安装弹窗
		 */
		public static final int INSTALL_DIALOG = 67000;

		/**
		 * 上传成绩
		 */
		public static final int UPLOAD_SCORE = 68000;

	}
}
