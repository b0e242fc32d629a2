/*
 * Adds up the time the app is in use in PreferenceStorage, and can later upload the stored total.
 * While running, a Timer adds PERIOD_LENGTH (two minutes) on each tick. pause adds the part of a
 * period since the last tick or start, then cancels the task. resume schedules a fresh task. stop
 * ends the Timer and clears the singleton, so the next getInstance builds a new one.
 */
package cn.egame.terminal.snsforgame.server.online;

import android.content.Context;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.server.pool.HttpThreadPool;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;

import java.util.Timer;
import java.util.TimerTask;

public class TimeRecorder {

	private static final long PERIOD_LENGTH = 2 * 60 * 1000;

	private static TimeRecorder instance = null;

	private Context context = null;
	private Timer timer = null;
	private TimerTask task = null;
	private boolean isRunning = false;

	/**
	 * Marks the last moment whose time is already in storage. Example: start at 0, tick at 120000,
	 * pause at 150000, which appends 30000 for a total of 150000.
	 */
	private long lastRecordTime = 0;

	private TimeRecorder(Context ctx) {
		context = ctx;
		timer = new Timer("online-time");
		initTimerTask();
	}

	public static TimeRecorder getInstance(Context context) {
		if (instance == null) {
			instance = new TimeRecorder(context);
		}
		return instance;
	}

	private void initTimerTask() {
		task = new TimerTask() {

			@Override
			public void run() {
				PreferenceStorage.appendOnlineTime(context, PERIOD_LENGTH);
				lastRecordTime = System.currentTimeMillis();
			}
		};
	}

	public void start() {
		timer.schedule(task, PERIOD_LENGTH, PERIOD_LENGTH);
		lastRecordTime = System.currentTimeMillis();
		isRunning = true;
	}

	public void pause() {
		if (!isRunning) return;
		PreferenceStorage.appendOnlineTime(context, System.currentTimeMillis() - lastRecordTime);
		task.cancel();
		isRunning = false;
	}

	public void resume() {
		if (!isRunning) {
			// A fresh task is needed because Timer.schedule throws IllegalStateException for a
			// TimerTask that has been cancelled.
			initTimerTask();
			start();
		}
	}

	public void stop() {
		if (isRunning) {
			pause();
		}
		// The Timer is cancelled only after pause, so the partial period is saved first.
		timer.cancel();
		instance = null;
		timer = null;
		task = null;
		isRunning = false;
	}

	public void postOnlineTime() {
		HttpThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String token = AccountKeeper.getToken(context);
				// Without a token nothing is uploaded, and the stored time stays for a later call.
				if (!TextUtils.isEmpty(token)) {
					long time = PreferenceStorage.getOnlineTime(context);
					if (time >= 0) {
						try {
							HttpConnect.getHttpString(UrlConfig.getOnlineTime(token, time));
							// The total is reset only after the request returns without an
							// exception; on failure it is kept for the next post.
							PreferenceStorage.setOnlineTime(context, 0);
						} catch (Exception e) {
							// 上报失败无需处理
						}
					}
				}
			}

		});
	}
}
