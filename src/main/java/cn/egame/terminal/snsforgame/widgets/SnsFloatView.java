/*
 * A floating control over the game: a main button unfolds a panel with community, ranking,
 * more-games and screenshot buttons, and folds it again. The constructor inflates the layout into
 * this frame and makes the view the click listener of all six buttons, so every click goes through
 * onClick, which dispatches by id. Each of the four action buttons records an action log before it
 * acts. The screenshot button works only after setScreenshotCallback has been given a callback; it
 * then uploads the picture on a background thread and reports the outcome in a toast on the UI
 * thread.
 */
package cn.egame.terminal.snsforgame.widgets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.egame.terminal.snsforgame.AsyncScreenshot;
import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.activitiy.MoreGameActivity;
import cn.egame.terminal.snsforgame.activitiy.RankActivity;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.operators.OperatorLog;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsViewUtils;
import cn.peltevan.game.maddragon.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The float view over the game: a button that unfolds the community, ranking, more games and
 * screenshot buttons, and folds them again. A click with no view folds or unfolds.
 */
public class SnsFloatView extends FrameLayout implements View.OnClickListener {
	/**
	 * Used as the context for action logs, activity starts, the token lookup and runOnUiThread.
	 */
	private final Activity activity;
	/**
	 * The panel of action buttons; only its visibility changes.
	 */
	private final View spread;
	/**
	 * Stays null until setScreenshotCallback is called; while it is null, a screenshot click
	 * records its log and does nothing else.
	 */
	private AsyncScreenshot screenshot;

	public SnsFloatView(Activity activity) {
		super(activity);
		this.activity = activity;
		LayoutInflater.from(activity).inflate(R.layout.egame_float_retracting, this);
		spread = findViewById(R.id.egame_float_spread);
		// The float button and the retracting button have no branch of their own in onClick, so
		// they fall through to the fold/unfold toggle.
		int[] buttons = { R.id.egame_float, R.id.egame_float_btn_community, R.id.egame_float_btn_ranking,
				R.id.egame_float_btn_more_game, R.id.egame_float_btn_screenshot, R.id.egame_float_btn_retracting };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
	}

	public void setScreenshotCallback(AsyncScreenshot screenshot) {
		this.screenshot = screenshot;
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden ranking button takes no room in the panel.
	 */
	public void showRank(boolean isShowRank) {
		findViewById(R.id.egame_float_btn_ranking).setVisibility(isShowRank ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// A null view is treated as the float button, so onClick(null) toggles the panel.
		int id = v == null ? R.id.egame_float : v.getId();
		if (id == R.id.egame_float_btn_community) {
			OperatorLog.recordActionLog(activity, OperatorLog.ACTION_CODE.FLOAT_COMMUNITY);
			EgameSnsUtils.startSnsAppNormal(activity);
		} else if (id == R.id.egame_float_btn_ranking) {
			OperatorLog.recordActionLog(activity, OperatorLog.ACTION_CODE.FLOAT_RANK);
			activity.startActivity(new Intent(activity, RankActivity.class));
		} else if (id == R.id.egame_float_btn_more_game) {
			OperatorLog.recordActionLog(activity, OperatorLog.ACTION_CODE.FLOAT_MORE_GAME);
			activity.startActivity(new Intent(activity, MoreGameActivity.class));
		} else if (id == R.id.egame_float_btn_screenshot) {
			OperatorLog.recordActionLog(activity, OperatorLog.ACTION_CODE.FLOAT_SCREENSHOT);
			postScreenshot();
		} else {
			// VISIBLE becomes GONE; any other state, INVISIBLE included, becomes VISIBLE.
			spread.setVisibility(spread.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	/** Takes the game's picture off the main thread and posts it to the community. */
	private void postScreenshot() {
		if (screenshot == null) {
			return;
		}
		new Thread("sns_screenshot") {
			@Override
			public void run() {
				boolean sent = false;
				try {
					Bitmap picture = screenshot.getScreenshot();
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value of 100 has no effect.
					picture.compress(Bitmap.CompressFormat.PNG, 100, png);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("gid", String.valueOf(EgameSns.gameId)));
					params.add(new BasicNameValuePair("access_token", AccountKeeper.getToken(activity)));
					params.add(new BasicNameValuePair("msg_type", "2"));
					// NO_WRAP keeps the base64 text on one line, with no line breaks in the form
					// value.
					params.add(new BasicNameValuePair("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
					String answer = HttpConnect.postHttpString(UrlConfig.getImageUploadUrl(), params);
					// The upload counts as sent only when the JSON answer has code 0; a missing
					// code defaults to -1. Any exception, such as a null screenshot, a network
					// error or an answer that is not JSON, is swallowed and leaves sent false.
					sent = new JSONObject(answer).optInt("code", -1) == 0;
				} catch (Exception e) {
				}
				final String text = sent ? "截图已分享到社区" : "截图分享失败";
				// Toasts must be shown from the UI thread, so the result is posted back to it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						EgameSnsViewUtils.showToast(activity, text);
					}
				});
			}
		}.start();
	}
}
