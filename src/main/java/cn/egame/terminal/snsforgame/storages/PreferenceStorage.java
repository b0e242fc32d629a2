/*
 * Persists SDK state in several SharedPreferences files: online time, IMSI and token in one shared
 * file, and separate files for user info, best score, related players, suggested games, cached
 * score, cached achievements and a copy flag. Object getters return null when a guard field (user
 * id, best score, total count or list size) is zero or absent. Lists are stored as a size key plus
 * keys suffixed with the index, and their savers clear the file first. The cached score keeps only
 * the highest value, and it is both compared and saved on that basis. One reader opens another
 * package's preferences and falls back to a default.
 */
package cn.egame.terminal.snsforgame.storages;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.cores.CacheGameAchievement;
import cn.egame.terminal.snsforgame.cores.GameAchievement;
import cn.egame.terminal.snsforgame.cores.GameInfo;
import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;
import cn.egame.terminal.snsforgame.cores.PlayInfo;
import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;
import cn.egame.terminal.snsforgame.cores.UserInfo;
import cn.egame.terminal.snsforgame.cores.YouMaybeInterest;

import java.util.List;

public class PreferenceStorage {

	/**
	 * Name of the preferences file shared by the online-time, IMSI and token entries.
	 */
	private static final String PREFERENCE_KEY = "preference_key";

	private static final String TOKEN_KEY = "token_key"; // token

	private static final String IMSI_KEY = "imsi_key";// imsi

	private static final String ONLINE_TIME_KEY = "online_time";// 在线间隔性同步器时间

	/** 保存更新在线时间 */
	public static void setOnlineTime(Context context, long curOnlineTime) {
		// Negative values are ignored and leave the stored time unchanged.
		if (curOnlineTime >= 0) {
			SharedPreferences preference = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
			preference.edit().putLong(ONLINE_TIME_KEY, curOnlineTime).commit();
		}
	}

	/** 读取并添加在线时间 */
	public static void appendOnlineTime(Context context, long appendOnlineTime) {
		// Read, add and write are separate steps, so the new value is the stored total plus the
		// argument: stored 120 plus 30 writes 150; a negative argument does nothing.
		if (appendOnlineTime >= 0) {
			long curOnlineTime = getOnlineTime(context);
			SharedPreferences preference = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
			preference.edit().putLong(ONLINE_TIME_KEY, curOnlineTime + appendOnlineTime).commit();
		}
	}

	/** 读取在线时间 */
	public static long getOnlineTime(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		// Returns 0 when nothing has been saved.
		return preference.getLong(ONLINE_TIME_KEY, 0);
	}

	/** 保存imsi */
	public static void writeImsi(Context context, String imsi) {
		// An empty or null IMSI is not written, so the previous value stays; readImsi returns an
		// empty string if none was ever saved.
		if (!TextUtils.isEmpty(imsi)) {
			SharedPreferences preference = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
			preference.edit().putString(IMSI_KEY, imsi).commit();
		}
	}

	/** 读取imsi */
	public static String readImsi(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		return preference.getString(IMSI_KEY, "");
	}

	/** 保存token值 */
	public static void writeToken(Context context, String token) {
		// Same rule as writeImsi: empty tokens never overwrite the saved one, so this cannot be
		// used to clear it.
		if (!TextUtils.isEmpty(token)) {
			SharedPreferences preference = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
			preference.edit().putString(TOKEN_KEY, token).commit();
		}
	}

	/** 读取token值 */
	public static String readToken(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		return preference.getString(TOKEN_KEY, "");
	}

	/** 获取用户信息 */
	public static UserInfo getUserInfo(Context context) {
		SharedPreferences preference = context.getSharedPreferences("egame_user", Context.MODE_PRIVATE);
		int userId = preference.getInt("user_id", 0);
		UserInfo userInfo = null;
		// A missing or non-positive user id yields null, and the other fields are not read.
		if (userId > 0) {
			String nickName = preference.getString("user_nickname", "");
			// The all-zero phone number is only the default for a missing key.
			String phoneNum = preference.getString("user_phonenum", "00000000000");
			userInfo = new UserInfo(userId, nickName, phoneNum);
		}
		return userInfo;
	}

	/** 保存用户信息 */
	public static void saveUserInfo(Context context, UserInfo userInfo) {
		if (userInfo != null) {
			SharedPreferences preference = context.getSharedPreferences("egame_user", Context.MODE_PRIVATE);
			// All three fields are put on one editor and written by a single commit.
			preference.edit().putInt("user_id", userInfo.getUserId()).putString("user_nickname", userInfo.getNickname()).putString("user_phonenum", userInfo.getPhoneNum()).commit();
		}
	}

	/** 获取历史最高分信息 */
	public static HistoryBestScore getHistoryBestScore(Context context) {
		SharedPreferences preference = context.getSharedPreferences("egame_best_score", Context.MODE_PRIVATE);
		int best_score = preference.getInt("best_score", 0);
		HistoryBestScore historyBestScore = null;
		// A stored best score of 0 or less is read as "no record", so saving a zero score makes
		// this return null.
		if (best_score > 0) {
			String best_rank = preference.getString("best_rank", "");
			String best_model = preference.getString("best_model", "");
			int best_pre_user_id = preference.getInt("best_pre_user_id", 0);
			String best_pre_nickname = preference.getString("best_pre_nickname", "");
			historyBestScore = new HistoryBestScore(best_score, best_rank, best_model, best_pre_user_id, best_pre_nickname);
		}
		return historyBestScore;
	}

	/** 保存历史最高分 */
	public static void saveHistoryBestScore(Context context, HistoryBestScore historyBestScore) {
		if (historyBestScore != null) {
			SharedPreferences preference = context.getSharedPreferences("egame_best_score", Context.MODE_PRIVATE);
			preference.edit().putInt("best_score", historyBestScore.getBestScore()).putString("best_rank", historyBestScore.getBestRank()).putString("best_model", historyBestScore.getBestModel()).putInt("best_pre_user_id", historyBestScore.getPreUserId()).putString("best_pre_nickname", historyBestScore.getPreNickname()).commit();
		}
	}

	/** 获取和玩过本游戏的人 */
	public static TheyAlsoPlay getTheyAlsoPlay(Context context) {
		SharedPreferences preference = context.getSharedPreferences("egame_game_play", Context.MODE_PRIVATE);
		int playTotalNumber = preference.getInt("game_play_number", 0);
		TheyAlsoPlay theyAlsoPlay = null;
		// The total count gates the whole object: with a total of 0 the list entries are ignored
		// and null is returned.
		if (playTotalNumber > 0) {
			int playListSize = preference.getInt("game_play_list_size", 0);
			theyAlsoPlay = new TheyAlsoPlay(playTotalNumber);
			// Entries are read by index suffix, e.g. size 2 reads game_play_id0, game_play_icon0,
			// game_play_id1, game_play_icon1.
			for (int i = 0; i < playListSize; i++) {
				int playId = preference.getInt("game_play_id" + i, 0);
				String playIconUrl = preference.getString("game_play_icon" + i, "");
				PlayInfo playInfo = new PlayInfo(playId, playIconUrl);
				theyAlsoPlay.addPlayInfo(playInfo);
			}
		}
		return theyAlsoPlay;
	}

	/** 保存和玩过本游戏的人 */
	public static void saveTheyAlsoPlay(Context context, TheyAlsoPlay theyAlsoPlay) {
		if (theyAlsoPlay != null) {
			SharedPreferences preference = context.getSharedPreferences("egame_game_play", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			// Clearing first removes indexed keys from a longer earlier list: going from 5 entries
			// to 3 drops keys 3 and 4.
			editor.clear();

			editor.putInt("game_play_number", theyAlsoPlay.getPlayTotalNumber());
			List<PlayInfo> playInfoList = theyAlsoPlay.getPlayInfoList();
			int playInfoSize = playInfoList.size();
			editor.putInt("game_play_list_size", playInfoSize);
			for (int i = 0; i < playInfoSize; i++) {
				PlayInfo playInfo = playInfoList.get(i);
				editor.putInt("game_play_id" + i, playInfo.getPlayId());
				editor.putString("game_play_icon" + i, playInfo.getPlayIconUrl());
			}
			editor.commit();
		}
	}

	/** 获取可能感兴趣的游戏 */
	public static YouMaybeInterest getYouMaybeInterest(Context context) {
		SharedPreferences preference = context.getSharedPreferences("egame_interest_game", Context.MODE_PRIVATE);
		int gameListSize = preference.getInt("interest_game_list_size", 0);
		YouMaybeInterest youMaybeInterest = null;
		// An empty list is stored as size 0, which reads back as null rather than an empty object.
		if (gameListSize > 0) {
			youMaybeInterest = new YouMaybeInterest();
			for (int i = 0; i < gameListSize; i++) {
				int game_id = preference.getInt("interest_game_id" + i, 0);
				String game_name = preference.getString("interest_game_name" + i, "");
				String game_icon = preference.getString("interest_game_icon" + i, "");
				GameInfo gameInfo = new GameInfo(game_id, game_name, game_icon);
				youMaybeInterest.addGameInfo(gameInfo);
			}
		}
		return youMaybeInterest;
	}

	/** 保存可能感兴趣的游戏 */
	public static void saveYouMaybeInterest(Context context, YouMaybeInterest youMaybeInterest) {
		if (youMaybeInterest != null) {
			SharedPreferences preference = context.getSharedPreferences("egame_interest_game", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			// Same clear-then-write pattern as saveTheyAlsoPlay, so stale indexed keys never
			// survive.
			editor.clear();

			List<GameInfo> gameInfoList = youMaybeInterest.getGameInfoList();
			int gameListSize = gameInfoList.size();
			editor.putInt("interest_game_list_size", gameListSize);
			for (int i = 0; i < gameListSize; i++) {
				GameInfo gameInfo = gameInfoList.get(i);
				editor.putInt("interest_game_id" + i, gameInfo.getGameId());
				editor.putString("interest_game_name" + i, gameInfo.getGameName());
				editor.putString("interest_game_icon" + i, gameInfo.getGameIconUrl());
			}
			editor.commit();
		}
	}

	/**
	 * 获取缓存的游戏积分
	 * 
	 * @param gameScore
	 *            与缓存积分做比较，返回较大的值
	 */
	public static GameScore getCacheGameScore(Context context, GameScore gameScore) {
		SharedPreferences preference = context.getSharedPreferences("egame_cache_score", Context.MODE_PRIVATE);
		int cache_score = preference.getInt("cache_score", 0);
		// The cached record replaces the argument only when strictly larger: cached 500 against
		// 300 returns the cached score, and 500 against 500 returns the argument; a null argument
		// is returned as null even if a cache exists.
		if (gameScore != null && cache_score > gameScore.getScore()) {
			String cache_encrypt_score = preference.getString("cache_encrypt_score", "");
			String cache_model = preference.getString("cache_model", "");
			String cache_dynamic = preference.getString("cache_dynamic", "");
			gameScore = new GameScore(cache_score, cache_encrypt_score, cache_model, cache_dynamic);
		}
		return gameScore;
	}

	/**
	 * 是否有缓存的游戏积分
	 */
	public static boolean hasCacheGameScore(Context context) {
		SharedPreferences preference = context.getSharedPreferences("egame_cache_score", Context.MODE_PRIVATE);
		int cache_score = preference.getInt("cache_score", 0);
		// Matches the default of 0, so an empty or cleared file reports no cache.
		return cache_score > 0;
	}

	/**
	 * 保存积分
	 * 
	 * @param gameScore
	 *            与缓存积分做比较，保存较大的值
	 */
	public static void saveCacheGameScore(Context context, GameScore gameScore) {
		if (gameScore != null) {
			SharedPreferences preference = context.getSharedPreferences("egame_cache_score", Context.MODE_PRIVATE);
			int cache_score = preference.getInt("cache_score", 0);
			// Only a strictly higher score overwrites the cache, and all four fields are written
			// together so they stay in step; with a cached 500, saving 400 does nothing and saving
			// 600 replaces it.
			if (cache_score < gameScore.getScore()) { // 缓存中没有积分或者小于当前提交积分
				SharedPreferences.Editor editor = preference.edit();
				editor.putInt("cache_score", gameScore.getScore());
				editor.putString("cache_encrypt_score", gameScore.getEncryptScore());
				editor.putString("cache_model", gameScore.getModel());
				editor.putString("cache_dynamic", gameScore.getDynamic());
				editor.commit();
			}
		}
	}

	/**
	 * 保存copy apk到sd卡的标识
	 */
	public static void saveCopyApkToSdFlag(Context context) {
		SharedPreferences preference = context.getSharedPreferences("copy_to_sd", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		// Only ever sets 1; getCopyApkToSdFlag returns 0 until this has run.
		editor.putInt("copy_to_sd", 1);
		editor.commit();
	}

	/**
	 * 获取copy apk到sd卡的标识
	 */
	public static int getCopyApkToSdFlag(Context context) {
		SharedPreferences preference = context.getSharedPreferences("copy_to_sd", Context.MODE_PRIVATE);
		return preference.getInt("copy_to_sd", 0);
	}

	/** 清空缓存的游戏积分 */
	public static void clearCacheGameScore(Context context) {
		SharedPreferences preference = context.getSharedPreferences("egame_cache_score", Context.MODE_PRIVATE);
		// After clearing, cache_score falls back to 0, so hasCacheGameScore returns false.
		preference.edit().clear().commit();
	}

	/**
	 * 获取缓存的游戏成就
	 * 
	 * @param gameAchievement
	 *            不为空时追加到缓存成就之后
	 */
	public static CacheGameAchievement getCacheGameAchievement(Context context, GameAchievement gameAchievement) {
		SharedPreferences preference = context.getSharedPreferences("egame_cache_achievement", Context.MODE_PRIVATE);
		int cache_achievement_list_size = preference.getInt("cache_achievement_list_size", 0);
		// Always returns an object, empty when nothing is cached and the argument is null.
		CacheGameAchievement cacheGameAchievement = new CacheGameAchievement();
		if (cache_achievement_list_size > 0) {
			for (int i = 0; i < cache_achievement_list_size; i++) {
				int cacheAchievementId = preference.getInt("cache_achievement_id" + i, 0);
				String cacheAchievementName = preference.getString("cache_achievement_name" + i, "");
				String cacheAchievementModel = preference.getString("cache_achievement_model" + i, "");
				String cacheAchievementDynamic = preference.getString("cache_achievement_dynamic" + i, "");
				cacheGameAchievement.addCacheGameAchievement(new GameAchievement(cacheAchievementId, cacheAchievementName, cacheAchievementModel, cacheAchievementDynamic));
			}
		}
		// The new achievement goes after the cached ones, so the saved order is cached entries
		// followed by the latest.
		if (gameAchievement != null) {
			cacheGameAchievement.addCacheGameAchievement(gameAchievement);
		}
		return cacheGameAchievement;
	}

	/** 保存缓存的游戏成就 */
	public static void saveCacheGameAchievement(Context context, CacheGameAchievement cacheGameAchievement) {
		if (cacheGameAchievement != null) {
			SharedPreferences preference = context.getSharedPreferences("egame_cache_achievement", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			// The clear is committed as its own write; the same editor then collects the new
			// entries and commits them at the end.
			editor.clear().commit();
			List<GameAchievement> cacheGameAchievementList = cacheGameAchievement.getCacheGameAchievements();
			int cache_achievement_list_size = cacheGameAchievementList.size();
			editor.putInt("cache_achievement_list_size", cache_achievement_list_size);
			for (int i = 0; i < cache_achievement_list_size; i++) {
				GameAchievement gameAchievement = cacheGameAchievementList.get(i);
				editor.putInt("cache_achievement_id" + i, gameAchievement.getAchievementId());
				editor.putString("cache_achievement_name" + i, gameAchievement.getAchievementName());
				editor.putString("cache_achievement_model" + i, gameAchievement.getModel());
				editor.putString("cache_achievement_dynamic" + i, gameAchievement.getDynamic());
			}
			editor.commit();
		}
	}

	/** 清空缓存的游戏成就 */
	public static void clearCacheGameAchievement(Context context) {
		SharedPreferences preference = context.getSharedPreferences("egame_cache_achievement", Context.MODE_PRIVATE);
		preference.edit().clear().commit();
	}

	public static int readScreenShotSettting(Context context) {
		int screen_shot = 2;
		Context otherAppsContext;
		try {
			// Opens the community client package's context to read its preferences;
			// NameNotFoundException means it is not installed.
			otherAppsContext = context.createPackageContext("cn.egame.terminal.snsplatform", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			// 社区客户端未安装时使用默认值
			return screen_shot;
		}
		SharedPreferences preference = otherAppsContext.getSharedPreferences("cn_egame_screenshot", Context.MODE_WORLD_READABLE);
		// A missing key also falls back to 2, the same value used when the package is absent.
		screen_shot = preference.getInt("screen_shot", 2);
		return screen_shot;
	}
}
