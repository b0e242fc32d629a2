/*
 * Builds the request URLs for the SNS server by appending a fixed path and query parameters to the
 * base address held in IP. Every builder reads IP when it is called, so after switchServer every
 * later URL goes to the new host, while the server-lookup URL always stays on RELEASE_IP. Some
 * builders end with '?' and leave the query to the caller; others add gid, access_token and
 * similar values, URL-encoding only the free-text ones.
 */
package cn.egame.terminal.snsforgame.configs;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.operators.OperatorLog;

import java.net.URLEncoder;

public class UrlConfig {

//	测试地址
	private static final String DEV_IP = "http://203.0.113.27:8082";
//	预生产地址
	private static final String CP_IP = "http://203.0.113.28:8083";
//	服务器地址
	private static final String RELEASE_IP = System.getProperty("sns.server", "http://sns-api.example");
//  切换服务器后更改此变量的地址
	public static String IP = RELEASE_IP;

//	图片上传
	public static String getImageUploadUrl(){
		StringBuilder sb = new StringBuilder();
		// Same path as getSubmitDynamicUrl; nothing follows the '?', so the caller supplies the
		// whole query.
		sb.append(IP).append("/api/v1/sns/msg/send.json?");
		return sb.toString();
	}
	
//	获取游戏排行
	public static String getGameRankUrl(){
		StringBuilder sb = new StringBuilder();
		sb.append(IP).append("/api/v1/sns/game/rank.json?");
		return sb.toString();
	}
	
//	获取我的成绩
	public static String getGameScoreInfoUrl(){
		StringBuilder sb = new StringBuilder();
		sb.append(IP).append("/api/v1/sns/game/user/markinfo.json?");
		return sb.toString();
	}
	
//	获取推荐游戏
	public static String getRecommendGameUrl(){
		StringBuilder sb = new StringBuilder();
		sb.append(IP).append("/api/v1/sns/game/recommend.json?");
		return sb.toString();
	}
	
//	获取研发游戏
	public static String getGameDevelopUrl(){
		StringBuilder sb = new StringBuilder();
		sb.append(IP).append("/api/v1/sns/user/dev/game.json?");
		return sb.toString();
	}
	
//	上传游戏日志
	public static String getLogSetUrl(){
		StringBuilder sb = new StringBuilder();
		sb.append(IP).append("/api/v1/sns/log/set.json?");
		return sb.toString();
	}

	public static String getToken(String clientId, String clientSecret, String imsi){
		StringBuilder sb=new StringBuilder();
		// Client id, secret and IMSI are appended as given, with no URL encoding, so they must
		// already be safe inside a query string.
		sb.append(IP).append("/oauth/access_token?grant_type=password")
		.append("&client_id=").append(clientId)
		.append("&client_secret=").append(clientSecret)
		.append("&imsi=").append(imsi);
		return sb.toString();
	}
	
	public static String getNickNameUrl(int gameId,String token){
		StringBuilder sb=new StringBuilder();
		// After the token, the START_GAME action-code parameter from OperatorLog is appended
		// exactly as that call returns it.
		sb.append(IP).append("/api/v1/user/nickname.json?gid=").append(gameId).append("&access_token=").append(token).append(OperatorLog.getACParam(OperatorLog.ACTION_CODE.START_GAME));
		return sb.toString();
	}
	
	public static String getStartGameUrl(int gameId,String token){
		StringBuilder sb=new StringBuilder();
		// Example: gameId 12 and token abc give IP +
		// '/api/v1/sns/game/user/login.json?gid=12&access_token=abc'.
		sb.append(IP).append("/api/v1/sns/game/user/login.json?gid=").append(gameId).append("&access_token=").append(token);
		return sb.toString();
	}
	
	public static String getQuitGameUrl(int gameId,String token){
		StringBuilder sb=new StringBuilder();
		sb.append(IP).append("/api/v1/sns/game/user/logout.json?gid=").append(gameId).append("&access_token=").append(token);
		return sb.toString();
	}
	
	public static String getTheyAlsoPlayUrl(int gameId,String token,int pageSize){
		StringBuilder sb=new StringBuilder();
		sb.append(IP).append("/api/v1/sns/game/user.json?gid=").append(gameId).append("&access_token=").append(token)
		.append("&page_size=").append(pageSize);
		return sb.toString();
	}
	
	public static String getYouMaybeInterest(int gameId,String token){
		StringBuilder sb=new StringBuilder();
		sb.append(IP).append("/api/v1/sns/user/interest/game.json?gid=").append(gameId).append("&access_token=").append(token);
		return sb.toString();
	}
	
	public static String getSubmitAchievementUrl(int gameId, String token, String model, String level, String gameMsg){
		StringBuilder sb=new StringBuilder();
		// Shares score.json with getSubmitScoreUrl; score_type is 2 here and 1 there. Level and
		// gameMsg are encoded with the platform default charset, while model and token are not
		// encoded.
		sb.append(IP).append("/api/v1/sns/game/score.json?gid=").append(gameId).append("&access_token=").append(token)
		.append("&score_key=").append(model).append("&score_type=2&score_name=").append(URLEncoder.encode(level)).append("&game_msg=").append(URLEncoder.encode(gameMsg));
		return sb.toString();
	}
	
	public static String getSubmitScoreUrl(int gameId, String token, String model, int score, String encryptScore, String gameMsg){
		StringBuilder sb=new StringBuilder();
		sb.append(IP).append("/api/v1/sns/game/score.json?gid=").append(gameId).append("&access_token=").append(token)
		.append("&score_key=").append(model).append("&score_type=1&score=").append(score).append("&signature=").append(URLEncoder.encode(encryptScore)).append("&game_msg=").append(URLEncoder.encode(gameMsg));
		return sb.toString();
	}
	
	public static String getSubmitDynamicUrl(int gameId, String token, String msgType, String msg){
		StringBuilder sb=new StringBuilder();
		// msg_type is always 1, msgType fills the model parameter, and only msg is URL-encoded.
		sb.append(IP).append("/api/v1/sns/msg/send.json?gid=").append(gameId).append("&msg_type=1").append("&model=").append(msgType)
		.append("&msg=").append(URLEncoder.encode(msg)).append("&access_token=").append(token);
		return sb.toString();
	}
	
//	SNS后台服务器地址
	public static final String URL_SWITCH_SERVER = RELEASE_IP + "/api/v1/sns/server.json?";
	
	public static String getSwitchServerUrl(String appId,String appKey){
		// URL_SWITCH_SERVER is fixed from RELEASE_IP when the class loads, so this URL ignores any
		// host set through switchServer.
		return URL_SWITCH_SERVER+"client_id="+appId+"&client_secret="+appKey;
	}
	
//	上传游戏在线时长
	public static String getOnlineTime(String access_token,long online_time){
		StringBuilder sb=new StringBuilder();
		// gid is read from EgameSns.gameId at call time, not passed in.
		sb.append(IP).append("/api/v1/sns/game/user/submit_time.json?").append("access_token=").append(access_token)
		.append("&online_time=").append(online_time).append("&gid=").append(EgameSns.gameId);
		return sb.toString();
	}
	
	public static void switchServer(String url){
		// The value is used as the prefix of every '/api...' or '/oauth...' path, so it must be
		// scheme plus host with no trailing '/'.
		IP = url;
	}
}
