package cn.egame.terminal.snsforgame.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.PlayInfo;
import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;
import cn.egame.terminal.snsforgame.listeners.TheyAlsoPlayListener;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.tasks.SnsTask;
import cn.peltevan.game.maddragon.R;

/**
 * The SDK's views: toasts, dialogs, the "they also play" popup, the welcome lines, the pushed
 * message and the float view's window.
 */
public class EgameSnsViewUtils {
	/** When the "they also play" popup was last shown; it hides itself POPUP_TIME later. */
	public static long SHOW_TIME = 0;
	private static final long POPUP_TIME = 5000;

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	private static void showViewToast(Context context, View view) {
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}

	public static void showDialog(Context context, String title, String message, String positive,
			DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener).show();
	}

	public static PopupWindow makePopupWindow(Context context, View contentView, int width, int height, boolean focusable,
			int animation) {
		PopupWindow popupWindow = new PopupWindow(contentView, width, height, focusable);
		popupWindow.setAnimationStyle(animation);
		return popupWindow;
	}

	/**
	 * The "they also play" line from the stored list: the count, an avatar for each player (a tap
	 * opens the player in the community) and "more". Once shown it asks EgameSns to dismiss it
	 * after POPUP_TIME.
	 */
	public static View makeTheyAlsoPlayContentView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.egame_they_also_play, null);
		TheyAlsoPlay theyAlsoPlay = PreferenceStorage.getTheyAlsoPlay(context);
		int total = theyAlsoPlay == null ? 0 : theyAlsoPlay.getPlayTotalNumber();
		((TextView) view.findViewById(R.id.egame_txt_they_also_play)).setText(String.format(EgameSnsFinalUtils.THEY_ALSO_PLAY, total));
		TheyAlsoPlayListener listener = new TheyAlsoPlayListener();
		view.findViewById(R.id.egame_txt_more_they_also_play).setOnClickListener(listener);
		ViewGroup list = (ViewGroup) view.findViewById(R.id.egame_play_list);
		if (theyAlsoPlay != null) {
			for (PlayInfo playInfo : theyAlsoPlay.getPlayInfoList()) {
				View item = LayoutInflater.from(context).inflate(R.layout.egame_they_also_play_item, list, false);
				ImageView icon = (ImageView) item.findViewById(R.id.egame_play_icon);
				icon.setTag(String.valueOf(playInfo.getPlayId()));
				icon.setOnClickListener(listener);
				loadImage(icon, playInfo.getPlayIconUrl());
				list.addView(item);
			}
		}
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				EgameSns.handler.sendEmptyMessageDelayed(EgameSns.DISMISS_THEY_ALSO_PLAY, POPUP_TIME);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		});
		return view;
	}

	/** Fetches the image off the main thread and shows it in the view. */
	public static void loadImage(final ImageView view, final String url) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("sns_image") {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = HttpConnect.getHttpBitmap(url);
					main.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Trace.w("SNS_SDK", "image " + url + " not loaded");
				}
			}
		}.start();
	}

	public static void showFirstWelcome(Context context, String nickname) {
		View view = LayoutInflater.from(context).inflate(R.layout.egame_welcome, null);
		((TextView) view.findViewById(R.id.egame_txt_welcome)).setText(String.format(EgameSnsFinalUtils.WELCOME, nickname));
		showViewToast(context, view);
	}

	/**
	 * Asks the server for the player's best score and rank under the score type; when show is
	 * set, a line with them is shown.
	 */
	public static void getScoreAndRank(final Context context, final boolean show, final String scoreType) {
		new SnsTask() {
			@Override
			protected String url() {
				return UrlConfig.getGameScoreInfoUrl() + "gid=" + EgameSns.gameId + "&access_token="
						+ AccountKeeper.getToken(context) + "&score_type=" + scoreType;
			}

			@Override
			protected void answer() {
				if (code == 0 && show && data.has("score")) {
					View view = LayoutInflater.from(context).inflate(R.layout.egame_welcome1, null);
					((TextView) view.findViewById(R.id.egame_txt_score)).setText(String.format(EgameSnsFinalUtils.SCORE_AND_RANK,
							data.optString("nickname"), data.optString("score"), data.optString("rank")));
					showViewToast(context, view);
				}
			}
		}.execute();
	}

	/** Places the float view's window at x, y over the game, without taking the keys. */
	public static void setWindowManagerSetting(Context context, WindowManager wm, WindowManager.LayoutParams params, int x, int y) {
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = x;
		params.y = y;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	public static void showPushMsg(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.egame_push_msg, null);
		((TextView) view.findViewById(R.id.egame_txt_push_msg)).setText(msg);
		showViewToast(context, view);
	}
}
