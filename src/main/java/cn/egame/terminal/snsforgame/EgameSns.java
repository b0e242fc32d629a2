/*
 * Static entry point a game uses to reach the community service. gameInit validates its arguments,
 * stores the context, game id and client credentials in static fields and sets gameState. It then
 * starts an asynchronous chain: switchServer, then fetchToken, then tasks. Public calls such as
 * submitScore or enterRank must pass the shared check throttle, then post a message to the static
 * handler, which does the network work or opens community screens. The handler drops every message
 * while gameState is false. The host Activity must forward onPause and onResume; gameExit tears
 * down the float view, popup and throttle state so gameInit can run again. All state is static, so
 * only one game context is held at a time.
 */
package cn.egame.terminal.snsforgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.egame.terminal.snsforgame.activitiy.MoreGameActivity;
import cn.egame.terminal.snsforgame.activitiy.RankActivity;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.CacheGameAchievement;
import cn.egame.terminal.snsforgame.cores.GameAchievement;
import cn.egame.terminal.snsforgame.cores.GameDynamic;
import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;
import cn.egame.terminal.snsforgame.cores.SnsColor;
import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;
import cn.egame.terminal.snsforgame.cores.UserInfo;
import cn.egame.terminal.snsforgame.cores.YouMaybeInterest;
import cn.egame.terminal.snsforgame.operators.OperatorLog;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.server.handler.SdkCommunityHandler;
import cn.egame.terminal.snsforgame.server.online.TimeRecorder;
import cn.egame.terminal.snsforgame.server.receiver.EgameSnsReceiverManager;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.tasks.GetNickNameTask;
import cn.egame.terminal.snsforgame.tasks.GetTheyAlsoPlayTask;
import cn.egame.terminal.snsforgame.tasks.GetTokenTask;
import cn.egame.terminal.snsforgame.tasks.GetYouMaybeInterestTask;
import cn.egame.terminal.snsforgame.tasks.QuitGameTask;
import cn.egame.terminal.snsforgame.tasks.StartGameTask;
import cn.egame.terminal.snsforgame.tasks.SubmitAchievementTask;
import cn.egame.terminal.snsforgame.tasks.SubmitDynamicTask;
import cn.egame.terminal.snsforgame.tasks.SubmitScoreTask;
import cn.egame.terminal.snsforgame.tasks.SwitchServerTask;
import cn.egame.terminal.snsforgame.tasks.delegates.GetNickNameDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.GetTheyAlsoPlayDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.GetTokenDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.GetYouMaybeInterestDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.StartGameDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.SubmitAchievementDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.SubmitScoreDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.SwitchServerDelegate;
import cn.egame.terminal.snsforgame.utils.EgameSnsFinalUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsViewUtils;
import cn.egame.terminal.snsforgame.utils.Trace;
import cn.egame.terminal.snsforgame.widgets.SnsFloatView;

/**
 * 易游网络游戏社区SDK
 */
public class EgameSns
{
	/**
	 * Time in milliseconds of the last call that check accepted. The starting value of 0 lets the
	 * first call pass, and gameExit resets it to 0 for the same reason.
	 */
	private static long lastTime = 0;
	/**
	 * Minimum gap in milliseconds between accepted public calls. For example, an accepted call at
	 * t=1000 makes a call at 1300 fail (300 < 500), while a call at 1500 passes.
	 */
	private static final long HEARTBEAT = 500; 	//心跳间隔

	// 提交游戏动态
	private final static int SUBMIT_DYNAMIC = 0;
	// 提交游戏成绩
	public final static int SUBMIT_SCORE = 1;
	// 提交游戏成就
	private final static int SUBMIT_ACHIEVEMENT = 2;
	// 进入游戏社区
	private final static int ENTER_SNS = 3;
	// 进入排行榜
	public final static int ENTER_RANK = 4;
	// 进入指定模式排行榜
	private final static int ENTER_RANK_BY_MODEL = 5;
	// 进入游戏墙
	public final static int ENTER_MORE_GAME = 6;
	// 进入游戏详情
	public final static int ENTER_GAME_DETAIL = 7;
	// 进入开发者游戏列表
	public final static int ENTER_DEVELOP_GAME = 8;
	/**
	 * Message codes 10 to 13 are handled by the same handler as the codes above. This dismiss code
	 * is public, and its branch both closes the popup and drops it.
	 */
	public final static int DISMISS_THEY_ALSO_PLAY = 11;
	private final static int SHOW_THEY_ALSO_PLAY = 10;
	private final static int SHOW_RANK = 12;
	private final static int SHOW_MORE_GAME = 13;
	
	/**
	 * The five-argument showFloatView sets wm, wmParams and snsFloatView together. A non-null
	 * snsFloatView means the view was added to wm, and gameExit removes it and nulls it.
	 */
	private static WindowManager wm;
	private static WindowManager.LayoutParams wmParams;
	private static SnsFloatView snsFloatView;

	/**
	 * Set by gameInit and read by switchServer, fetchToken and refreshToken for every token or
	 * server request.
	 */
	public static String clientId, clientSecret;

	/**
	 * The context given to gameInit. The SHOW_THEY_ALSO_PLAY branch casts it to Activity, so the
	 * popup can only appear when an Activity was passed; a failed cast is caught and logged.
	 */
	public static Context context;
	public static int gameId;
    /**
     * Built on the first SHOW_THEY_ALSO_PLAY and reused after that. The dismiss branch and
     * gameExit null it, so the next show builds a fresh content view.
     */
    static PopupWindow popupWindow;
	/**
	 * Written by the connectivity check in gameInit. It keeps its default of true if gameInit
	 * never gets past argument validation.
	 */
	public static boolean isNetworkConnected = true;
	/**
	 * True only between a gameInit that passed every check and the next gameExit. It gates both
	 * the handler and repeated gameInit calls.
	 */
	static boolean gameState = false;

	/**
	 * When true, onResume calls startSnsAppNormal on the stored context. Nothing in this class
	 * sets it.
	 */
	public static boolean isInstalledApk = false;
	
	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that first initializes this class. All branches below run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public static Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
		    // Checked before dispatch, so messages posted before gameInit or after gameExit are
		    // logged and discarded rather than kept for later.
		    if (!gameState) {
            	Trace.d("SNS_SDK",
            			"游戏状态不正确，请检查是否正确调用gameInit方法以及参数是否正确");
            	return;
        	}
		    
			switch (msg.what)
			{
				case SUBMIT_DYNAMIC:
                    GameDynamic gameDynamic = (GameDynamic)msg.obj;
                    new SubmitDynamicTask(gameId, AccountKeeper.getToken(context), gameDynamic).execute();		
					break;
				case SUBMIT_SCORE:
                    // The dubious-app check runs before anything is read or cached, so a blocked
                    // score is neither sent nor stored.
                    if (EgameSnsUtils.isInstallDubiousApp(context)) {
                        EgameSnsViewUtils.showToast(context, "在您的手机上检测到可疑应用，成绩无法提交");
                        break;
                    }
                    GameScore gs = (GameScore) msg.obj;
                    // The token is read when the message is handled, not when submitScore was
                    // called. The submitted score is whatever getCacheGameScore returns for gs.
                    new SubmitScoreTask(gameId, AccountKeeper.getToken(context), PreferenceStorage.getCacheGameScore(
                            context, gs), new SubmitScoreDelegate() {
                        
                        @Override
                        public void setResponse(int code, GameScore cacheGameScore, HistoryBestScore historyBestScore) {
                            switch (code) {
                                //成功
                                case 0:
                                    // Only code 0 clears the cache. Any other code stores
                                    // cacheGameScore, so the submitCachedScore call in the next
                                    // tasks() run sends it again.
                                    PreferenceStorage.clearCacheGameScore(context);
                                    OperatorLog.recordActionLog(context, OperatorLog.ACTION_CODE.UPLOAD_SCORE);
                                    
                                    if (historyBestScore != null) {
                                        PreferenceStorage.saveHistoryBestScore(context, historyBestScore);
                                    }
                                    break;
                                    
                                default:
                                    PreferenceStorage.saveCacheGameScore(context, cacheGameScore);
                                    // 登录态失效时刷新token
                                    if (code == -302 || code == -301) {
                                        // refreshToken only replaces the stored token. The failed
                                        // score stays cached and is not resent from here.
                                        refreshToken();
                                    }
                                    break;
                            }
                            
                        }
                    }).execute();
					break;
				case SUBMIT_ACHIEVEMENT:
                    GameAchievement ga = (GameAchievement)msg.obj;

                    // Follows the score flow, without the dubious-app check and without an action
                    // log on success.
                    new SubmitAchievementTask(gameId, AccountKeeper.getToken(context), PreferenceStorage
                            .getCacheGameAchievement(context, ga), new SubmitAchievementDelegate() {
                        
                        @Override
                        public void setResponse(int code, CacheGameAchievement cacheGameAchievement,
                                HistoryBestScore historyBestScore) {
                            switch (code) {
                                //成功
                                case 0:
                                    PreferenceStorage.clearCacheGameAchievement(context);
                                    
                                    if (historyBestScore != null) {
                                        PreferenceStorage.saveHistoryBestScore(context, historyBestScore);
                                    }
                                    break;
                                    
                                default:
                                    PreferenceStorage.saveCacheGameAchievement(context, cacheGameAchievement);
                                    // 登录态失效时刷新token
                                    if (code == -302 || code == -301) {
                                        refreshToken();
                                    }
                                    break;
                            }
                            
                        }
                    }).execute();
					break;
				case ENTER_SNS:
					// Unlike the other community branches, this bundle carries neither gid nor
					// token.
					Bundle bundle = new Bundle();
					bundle.putInt("index", 2);
					EgameSnsUtils.intentSnsApp(context,
							"cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup", bundle);
					break;
				case ENTER_RANK:
                    // Stays 0 when the message has no obj, as with enterRank's sendEmptyMessage. A
                    // sender that posts ENTER_RANK with an obj must use an Integer, or the cast
                    // throws.
                    int game_flag = 0;
                    if (msg.obj != null) {
                        game_flag = (Integer)msg.obj;
                    }
                    Bundle rankBundle = new Bundle();
                    rankBundle.putInt("gid", gameId);
                    rankBundle.putInt("index", 3);
                    rankBundle.putInt("index_sec", game_flag);
                    // The token key is added only when a non-empty token is stored, so the
                    // community app receives no token before fetchToken succeeds.
                    if (!TextUtils.isEmpty(AccountKeeper.getToken(context))) {
                        rankBundle.putString("token", AccountKeeper.getToken(context));
                    }
                    EgameSnsUtils.intentSnsApp(context,
                            "cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup", rankBundle);
					break;
				case ENTER_RANK_BY_MODEL:
                    // The obj is never null here, because enterRankByModel only posts a non-empty
                    // model.
                    String model = msg.obj.toString();

                    Bundle rankByModelbundle = new Bundle();
                    rankByModelbundle.putInt("gid", gameId);
                    rankByModelbundle.putInt("index", 3);
                    rankByModelbundle.putString("model", model);
                    if (!TextUtils.isEmpty(AccountKeeper.getToken(context))) {
                        rankByModelbundle.putString("token", AccountKeeper.getToken(context));
                    }
                    EgameSnsUtils.intentSnsApp(context,
                            "cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup", rankByModelbundle);
					break;
				case ENTER_MORE_GAME:
                    Bundle moreGameBundle = new Bundle();
                    moreGameBundle.putInt("gid", gameId);
                    moreGameBundle.putInt("index", 5);
                    if (!TextUtils.isEmpty(AccountKeeper.getToken(context))) {
                        moreGameBundle.putString("token", AccountKeeper.getToken(context));
                    }
                    EgameSnsUtils.intentSnsApp(context,
                            "cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup", moreGameBundle);
					break;
				case ENTER_GAME_DETAIL:
				    break;
				case ENTER_DEVELOP_GAME:
                    Bundle developGameBundle = new Bundle();
                    developGameBundle.putInt("gid", gameId);
                    developGameBundle.putInt("index", 8);
                    if (!TextUtils.isEmpty(AccountKeeper.getToken(context))) {
                        developGameBundle.putString("token", AccountKeeper.getToken(context));
                    }
                    EgameSnsUtils.intentSnsApp(context,
                            "cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup", developGameBundle);
					break;
                case SHOW_THEY_ALSO_PLAY:
                    try {
                        // Built once; later shows reuse the same popup until it is dismissed.
                        if (popupWindow == null) {
                            popupWindow = EgameSnsViewUtils.makePopupWindow(context, EgameSnsViewUtils.makeTheyAlsoPlayContentView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, android.R.anim.fade_in);
                        }
                        ((Activity) context).getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                if (popupWindow != null && EgameSnsUtils.isActivityTop(context, EgameSnsUtils.getRunningActivityName())) {
                                    EgameSnsViewUtils.SHOW_TIME = System.currentTimeMillis();
                                    popupWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.TOP,0,0);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Trace.e("SNS_SDK", e.getMessage());
                    }
                    break;
                case DISMISS_THEY_ALSO_PLAY :
                    if (popupWindow != null) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        
                        // Nulled even if it was not showing, so the next SHOW_THEY_ALSO_PLAY
                        // rebuilds it.
                        popupWindow = null;
                        
                    }
                    
                    break;
                case SHOW_RANK :
                    // Starts an activity of this library from the stored context. The view passed
                    // by showRankView or showMoreGameView is not read here.
                    Intent intent = new Intent(context, RankActivity.class);
                    
                    context.startActivity(intent);
                    break;
                case SHOW_MORE_GAME :
                    Intent mGintent = new Intent(context, MoreGameActivity.class);
                    
                    context.startActivity(mGintent);
                    break;
                        
				default:
					break;
			}
		}
	};
	
	/**
	 * 初始化接口
	 * 
	 * @param context
	 *            上下文
	 * @param gameId
	 *            由易游提供的游戏ID
	 * @param gameKey
	 *            由易游提供的游戏秘钥
	 * @param clientId
	 *            由易游提供的客户端ID
	 * @param clientSecret
	 *            由易游提供的客户端秘钥
	 */
	public static void gameInit(Context context, int gameId, String gameKey, String clientId, String clientSecret)
	{
        // Logged before the gameState check, so repeated calls still appear in the log.
        Trace.d("SNS_SDK", "onCreate gameId=" + gameId + ",clientId=" + clientId);

		// A second call while running returns before validation, so new arguments take effect only
		// after gameExit.
		if (gameState) {
			return;
        }
		
		if (context == null) {
            Trace.e("SNS_SDK", "参数context不能为空");
            return;
        }

		// 0 is rejected; onResume also treats gameId 0 as "not initialized".
		if (gameId == 0) {
		    Trace.e("SNS_SDK", "参数gameId不正确");
            return;
        }

		if (TextUtils.isEmpty(gameKey))
		{
            Trace.e("SNS_SDK", "参数gameKey不能为空");
			return;
		}
		else
		{
			// A non-empty key must still pass checkGameKey against the context, or init stops with
			// state unchanged.
			if (!EgameSnsUtils.checkGameKey(context, gameKey))
			{
                Trace.e("SNS_SDK", "参数gameKey无效");
				return;
			}
		}
		
		if (TextUtils.isEmpty(clientId)) {
			Trace.e("SNS_SDK", "参数clientId不能为空");
			return;
		}
		
		if (TextUtils.isEmpty(clientSecret)) {
			Trace.e("SNS_SDK", "参数clientSecret不能为空");
			return;
		}
		
		// Runs only after all arguments pass. It shows a toast when offline but does not stop
		// initialization.
		isNetworkConnected(context);
		
		EgameSns.context = context;
		EgameSns.gameId = gameId;
		
		EgameSns.clientId = clientId;
		EgameSns.clientSecret = clientSecret;
		
		// Set before the receivers and the async chain start, so the handler accepts messages from
		// this point on.
		gameState = true;
		
		// 注册广播
		EgameSnsReceiverManager.init(context);

		//记录游戏在线时长
		TimeRecorder.getInstance(context).start();

		// Begins switchServer, then fetchToken, then tasks. Each step starts from the previous
		// step's callback.
		switchServer();
	}

	/**
	 * On response, the URL config switches only when server is non-empty and not the text "null".
	 * A positive gid that differs from gameId replaces it, while gid 0 keeps it. fetchToken runs
	 * whatever the code was.
	 */
	private static void switchServer() {
		SwitchServerTask task = new SwitchServerTask(clientId, clientSecret, new SwitchServerDelegate() {
			@Override
			public void setResponse(int code, String server, int gid) {
				if (TextUtils.isEmpty(server) || server.equalsIgnoreCase("null")) {
					Trace.lazy("Sdk:server url is empty or null.");
				} else {
					UrlConfig.switchServer(server);
					Trace.lazy("Sdk:Switch server to \"" + server +"\".");
					SdkCommunityHandler.notifySwitchServer(context, server);
				}
				if (gid > 0 && gid != gameId) {
					gameId = gid;
				}
				fetchToken();

			}
		});
		task.execute();
	}

	/**
	 * When a token may be fetched, only code 0 stores it and continues to tasks. Any other code
	 * ends the chain, so tasks() does not run for this start. Otherwise the stored token is used
	 * and tasks() runs at once.
	 */
	private static void fetchToken() {
		if (AccountKeeper.ableToFecthToken(context)) {
			GetTokenTask task = new GetTokenTask(clientId, clientSecret, AccountKeeper.getImsi(context), new GetTokenDelegate() {
				@Override
				public void setResponse(int code, String accessToken) {
					if (code == 0) {
						AccountKeeper.setToken(context, accessToken);
						SdkCommunityHandler.notifyGameState(context, gameId);
						tasks();
					}

				}
			});
			task.execute();
		} else {
			SdkCommunityHandler.notifyGameState(context, gameId);
			tasks();
		}
	}

	/**
	 * 登陆态失效，刷新token
	 */
	static void refreshToken()
	{
		GetTokenTask task = new GetTokenTask(clientId, clientSecret, AccountKeeper.getImsi(context), new GetTokenDelegate() {
			@Override
			public void setResponse(int code, String accessToken) {
				if (code == 0) {
					AccountKeeper.setToken(context, accessToken);
				}

			}
		});
		task.execute();
	}
	
	/**
	 * 提交缓存的成绩
	 */
	private static void submitCachedScore()
	{
		if (PreferenceStorage.hasCacheGameScore(context)) {
			GameScore gs = new GameScore(0, EgameSnsUtils.encrypt("0"), "", "");
			
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(SUBMIT_SCORE, gs));
			}
		}
	}

	/**
	 * Updates the static flag. An exception from getActiveNetworkInfo leaves nf null, so it counts
	 * as offline.
	 */
	private static void isNetworkConnected(Context context)
	{
		ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo nf = null;
        try {
            nf = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            Trace.w("SNS_SDK", e.getLocalizedMessage());
        }
		
		// The network counts as connected only when info exists, isConnected is true and the state
		// is CONNECTED; failing any one shows the toast.
		if (nf == null || !nf.isConnected() || nf.getState() != NetworkInfo.State.CONNECTED) {
            Toast.makeText(context, "Hi，您当前未联网，打开网络可以看到更多玩家哦", Toast.LENGTH_LONG).show();
			isNetworkConnected = false;
		} else {
			isNetworkConnected = true;
		}
	}
	
	/**
	 * 初始化成功后，一些必须的任务
	 */
	private static void tasks()
	{
		//先发送上次游戏在线时长
		TimeRecorder.getInstance(context).postOnlineTime();

		// 提交缓存的游戏成绩
		submitCachedScore();

		//向服务器通知游戏开始
		StartGameTask startTask = new StartGameTask(gameId, AccountKeeper.getToken(context), new StartGameDelegate() {
			@Override
			public void setResponse(int code, long timeStamp) {
				switch(code) {
					case 0 :
						Trace.d("SNS_SDK", "Start game time: " + timeStamp + ".");
						break;
					// Codes -301 and -302 refresh the token; code 0 only logs the server start
					// time.
					case -302:
					case -301:
						refreshToken();

					default:
						break;
				}
			}
		});
		startTask.execute();

		GetNickNameTask getNickNameTask = new GetNickNameTask(gameId, AccountKeeper.getToken(context), new GetNickNameDelegate() {
			@Override
			public void setResponse(int code, UserInfo userInfo, boolean isNewUser) {
				switch(code) {
					case 0 :
						if(userInfo != null){
							AccountKeeper.setUserInfo(context, userInfo);

							if(isNewUser){
								EgameSnsViewUtils.showFirstWelcome(context,userInfo.getNickname());
							}
							else{
								EgameSnsViewUtils.getScoreAndRank(context,true,"2" );
							}

						}else {
							Log.e("SNS_SDK", "StartGameTask setResponse userInfo is null");
						}
						break;
					case 404 :
						EgameSnsViewUtils.showToast(context, "Hi，您当前未联网，打开网络可以看到更多玩家哦");
						break;

					case -302:
					case -301:
						refreshToken();
						break;
						
				}
			}
		});
		getNickNameTask.execute();

		GetTheyAlsoPlayTask theyAlsoPlayTask = new GetTheyAlsoPlayTask(gameId, AccountKeeper
				.getToken(context), new GetTheyAlsoPlayDelegate()
		{

			@Override
			public void setResponse(int code, TheyAlsoPlay theyAlsoPlay)
			{

				switch (code) {
					//成功
					case 0:
						// The list is cached before the show message, so the popup built in the
						// handler can read it.
						PreferenceStorage.saveTheyAlsoPlay(context, theyAlsoPlay);
						
						Log.e("tag", "dismissPop");

						handler.sendEmptyMessage(SHOW_THEY_ALSO_PLAY);
						break;
						
					case -302:
					case -301:
						refreshToken();
						break;
				
					default:
						break;
				}
				
			}
			
		});
		theyAlsoPlayTask.execute();
		
		GetYouMaybeInterestTask youMaybeInterestTask = new GetYouMaybeInterestTask(gameId, AccountKeeper
				.getToken(context), new GetYouMaybeInterestDelegate() {
			
			@Override
			public void setResponse(int code, YouMaybeInterest youMaybeInterest)
			{
				switch (code) {
					//成功
					case 0:
						// Only cached for later reads through getYouMaybeInterest; nothing is
						// shown here.
						PreferenceStorage.saveYouMaybeInterest(context, youMaybeInterest);
						break;
	
					case -302:
					case -301:
						refreshToken();
						break;
	
					default:
						break;
				}
				
			}
		});
		youMaybeInterestTask.execute();

	}
	
	/**
	 * 游戏退出时调用
	 */
	public static void gameExit()
	{
		// UI goes first. removeView failures are swallowed, and snsFloatView is nulled either way
		// so showFloatView can add a new one.
		if (snsFloatView != null) {
			try {
				wm.removeView(snsFloatView);
			} catch (Exception e) {
			}
		}
		
		snsFloatView = null;

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupWindow = null;

        // Resetting lastTime lets the first call after a new gameInit pass check immediately.
        lastTime = 0;

		// From here the handler drops messages still queued. context, gameId and token stay stored
		// for the notify and quit calls below.
		gameState = false;
		
		EgameSnsReceiverManager.release();
		
		// 通知社区游戏进入后台
		SdkCommunityHandler.notifyGameState(context, gameId, false);
		TimeRecorder.getInstance(context).stop();
        new QuitGameTask(gameId, AccountKeeper.getToken(context)).execute();
	}

	/**
	 * 游戏暂停时调用，若游戏使用了易游SDK及其提供的控件，在Activity的onPause方法中调用
	 */
	public static void onPause() {

		// Only hides the float view, so onResume can show it again. No gameState check is made, so
		// context must already be set.
		if (snsFloatView != null) {
			snsFloatView.setVisibility(View.GONE);
		}
		// 通知社区游戏进入后台
		SdkCommunityHandler.notifyGameState(context, gameId, false);

		TimeRecorder.getInstance(context).pause();
	}
	
	/**
	 * 游戏启动或者游戏重新运行时调用，若游戏使用了易游SDK及其提供的控件，在Activity的onResume方法中调用
	 * 
	 * @param activity
	 *            Activity
	 */
	public static void onResume(Activity activity)
	{
		if (snsFloatView != null) {
			snsFloatView.setVisibility(View.VISIBLE);
		}

		if (isInstalledApk) {
			EgameSnsUtils.startSnsAppNormal(EgameSns.context);
		}
		
		// 通知社区游戏回到前台
		if (gameId != 0 && !TextUtils.isEmpty(AccountKeeper.getToken(context))) {
			SdkCommunityHandler.notifyGameState(EgameSns.context, gameId, true);
		}

		TimeRecorder.getInstance(EgameSns.context).resume();
				
	}
	
	/**
	 * 显示浮动窗口
	 * @param activity 上下文
	 * @param screenshot 截屏回调接口
	 */
    public static void showFloatView(Activity activity, AsyncScreenshot screenshot)
    {
        // Defaults to showing rank, at position 0,0.
        showFloatView(activity, screenshot, true);
    }

	/**
	 * 显示浮动窗口
	 * @param activity 上下文
	 * @param screenshot 截屏回调接口
	 * @param isShowRank 是否显示排行榜
	 */
    public static void showFloatView(Activity activity, AsyncScreenshot screenshot, boolean isShowRank)
	{
	    showFloatView(activity, screenshot, isShowRank, 0, 0);
        
    }

    /**
     * Only the first call creates the view; while one exists, later calls do nothing, even with
     * other arguments. EgameSns.context must already be set by gameInit.
     */
    public static void showFloatView(Activity activity, AsyncScreenshot screenshot, boolean isShowRank, int x, int y)
    {
        if (snsFloatView == null) {
            wm = (WindowManager) EgameSns.context.getSystemService(Context.WINDOW_SERVICE);
            wmParams = new WindowManager.LayoutParams();
            EgameSnsViewUtils.setWindowManagerSetting(EgameSns.context, wm, wmParams, x, y);

            snsFloatView = new SnsFloatView(activity);
            snsFloatView.setScreenshotCallback(screenshot);
            snsFloatView.showRank(isShowRank);
            
            try
            {
                // A failed addView leaves no float view, so a later call may try again.
                wm.addView(snsFloatView, wmParams);
            } catch (Exception e)
            {
                snsFloatView = null;
                return;
            }

            // Runs only after a successful add, with a null view argument.
            snsFloatView.onClick(null);
        }
    }
    
    /**
     * 显示或隐藏浮动窗口
     * @param isShow true:显示，false:隐藏
     */
    public static void showOrHideFloatView(boolean isShow)
    {
        // Has no effect when no float view exists.
        if (snsFloatView != null) {
            if (isShow) {
                snsFloatView.setVisibility(View.VISIBLE);
            } else {
                snsFloatView.setVisibility(View.GONE);
            }
        }
        
    }
	
	/**
	 * 在游戏界面展示“大家也在玩”控件 通过“易游”提供的接口，调用“大家也在玩”的控件
	 * 
	 * @param contentView
	 *            游戏界面View
	 */
	public static void showTheyAlsoPlay(final View contentView)
	{
		// Subject to the shared check throttle like every public call.
		if (check("showTheyAlsoPlay")) {
			handler.sendMessage(handler.obtainMessage(SHOW_THEY_ALSO_PLAY, contentView));
		}
	}

    public static void showTheyAlsoPlay(Activity activity){
        // Takes the root view of the activity's content frame and passes it on.
        View contentView = activity.findViewById(android.R.id.content).getRootView();
        if(contentView != null){
            showTheyAlsoPlay(contentView);
        }
    }

	public static void showRankView(final View contentView)
	{
		if (check("showRankView")) {
			handler.sendMessage(handler.obtainMessage(SHOW_RANK, contentView));
		}
	}

	public static void showMoreGameView(final View contentView)
	{
		if (check("showMoreGameView")) {
			handler.sendMessage(handler.obtainMessage(SHOW_MORE_GAME, contentView));
		}
	}
	
	/**
	 * 提交游戏动态
	 * 
	 * @param model
	 *            动态生成模式
	 * @param text
	 *            游戏动态内容
	 */
	public static void submitDynamic(String model, String text)
	{
		// model must be non-null but may be empty, while text must be non-empty.
		if (check("submitDynamic")) {
			if (model != null) {
				if (!TextUtils.isEmpty(text)) {
					handler.sendMessage(handler.obtainMessage(SUBMIT_DYNAMIC, new GameDynamic(model, text)));
				} else {
					Trace.e("SNS_SDK", "游戏动态内容不能为空");
				}
			} else {
				Trace.e("SNS_SDK", "动态生成模式不能为null");
			}
		}
	}

	/**
	 * 游戏成绩提交
	 * 
	 * @param value
	 *            成绩（不能低于等于0）
	 * @param encryptInfo
	 *            加密信息
	 * @param model
	 *            生成动态模式
	 * @param text
	 *            游戏动态内容
	 */
	public static void submitScore(int value, String encryptInfo, String model, String text)
	{
		// value must be at least 1 and encryptInfo non-empty. model and text must be non-null but
		// may be empty strings.
		if (check("submitScore")) {
			if (value > 0) {
				if (!TextUtils.isEmpty(encryptInfo)) {
					if (model != null) {
						if (text != null) {
							handler.sendMessage(handler.obtainMessage(SUBMIT_SCORE,
									new GameScore(value, encryptInfo, model, text)));
						} else {
							Trace.e("SNS_SDK", "成绩动态不能为null");
						}
					} else {
						Trace.e("SNS_SDK", "成绩获取模式不能为null");
					}
				} else {
					Trace.e("SNS_SDK", "加密信息不能为空");
				}
			} else {
				Trace.e("SNS_SDK", "游戏成绩不能小于等于0");
			}
		}
	}

	/**
	 * 成就提交
	 * 
	 * @param achievementId
	 *            成就ID
	 * @param achievementName
	 *            成就名称，不可以为空
	 * @param model
	 *            生成动态模式
	 * @param text
	 *            游戏动态内容
	 */
    public static void submitAchievement(int achievementId, String achievementName, String model, String text)
    {
        if (check("submitAchievement")) {
            // An empty achievementName is rejected. achievementId is passed through unchecked.
            if (!TextUtils.isEmpty(achievementName)) {
                if (model != null) {
                    if (text != null) {
                        handler.sendMessage(handler.obtainMessage(SUBMIT_ACHIEVEMENT, new GameAchievement(achievementId,
                                achievementName, model, text)));
                    } else {
                        Trace.e("SNS_SDK", "成就动态不能为null");
                    }
                } else {
                    Trace.e("SNS_SDK", "成就获取模式不能为null");
                }
            } else {
                Trace.e("SNS_SDK", "成就名称不能为空值");
            }
        }
    }

	/**
	 * 进入社区方法调用
	 */
    public static void enterSns()
	{
		if (check("enterSns")) {
			handler.sendEmptyMessage(ENTER_SNS);
		}
	}

	/**
	 * 进入当前游戏的排行榜
	 */
    public static void enterRank()
	{
		if (check("enterRank")) {
			handler.sendEmptyMessage(ENTER_RANK);
		}
	}

	/**
	 * 进入指定模式下的排行榜，用于当前游戏中存在多种排行模式的需求
	 * 
	 * @param model
	 *            模式
	 */
    public static void enterRankByModel(String model)
	{
		if (check("enterRankByModel")) {
			if (!TextUtils.isEmpty(model)) {
				handler.sendMessage(handler.obtainMessage(ENTER_RANK_BY_MODEL, model));
			} else {
				Trace.e("SNS_SDK", "进入指定模式排行榜参数不能为空");
			}
		}
	}

	/**
	 * 进入更多游戏
	 */
    public static void enterMoreGame()
	{
		if (check("enterMoreGame")) {
			handler.sendEmptyMessage(ENTER_MORE_GAME);
		}
	}

	/**
	 * 调用间隔时间判断
	 */
	private static boolean check(String funName)
	{
		boolean isAllow = false;

		// lastTime moves only on success, and it is shared by every public call. With calls every
		// 400 ms, those at 0 and 800 pass and the one at 400 is rejected; enterRank 100 ms after
		// submitScore is also rejected.
		if ((System.currentTimeMillis() - lastTime) < HEARTBEAT) {
			Trace.d("SNS_SDK", "拒绝请求，调用时间间隔小于心跳时间,funName=" + funName);
		} else {
			lastTime = System.currentTimeMillis();
			isAllow = true;
		}

		return isAllow;
	}

	/**
	 * 获取昵称
	 * @return 用户昵称
	 */
	public static String getNickname() {
		UserInfo userInfo = PreferenceStorage.getUserInfo(context);
        // Returns an empty string when no user info is stored.
        String nickname = "";
        if (userInfo != null) {
            nickname = userInfo.getNickname();
        }
		
		return nickname;
	}
	
	/**
	 * 获取历史最好成绩
	 * @return 历史最好成绩信息
	 */
	public static HistoryBestScore getHistoryBestScore() {
		return PreferenceStorage.getHistoryBestScore(context);
	}

	/**
	 * 获取"大家也在玩"控件信息
	 * @return 玩过游戏信息
	 */
	public static TheyAlsoPlay getTheyAlsoPlay()
	{
		return PreferenceStorage.getTheyAlsoPlay(context);
	}
	
	/**
	 * 获取“您可能感兴趣”控件的信息
	 * @return 您可能感兴趣所要显示的信息
	 */
	public static YouMaybeInterest getYouMaybeInterest() {
		return PreferenceStorage.getYouMaybeInterest(context);
	}

	/**
	 * 将所输入的文字按照输入的参数设置颜色
	 */
	public static String getColorString(String str, SnsColor color) {
		// Fills the colour's HTML template with str. Any other colour returns str unchanged.
		if (color == SnsColor.BLUE) {
			str = String.format(EgameSnsFinalUtils.BLUE_HTML, str);
		} else if (color == SnsColor.RED) {
			str = String.format(EgameSnsFinalUtils.RED_HTML, str);
		}
		
		return str;
	}


	public static void postCustomActionCode(int actionCode) {
		// Forwards the caller's code to OperatorLog with the stored context and flag true;
		// postCustomPageCode does the same for pages.
		OperatorLog.recordActionLog(EgameSns.context, actionCode, true);
	}
	
	public static void postCustomPageCode(int pageCode) {
		OperatorLog.recordPageLog(EgameSns.context, pageCode, true);
	}
}
