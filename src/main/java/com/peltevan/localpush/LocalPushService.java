/*
 * Runs an hourly check through a Handler. Each check compares the current time with the timestamp
 * kept by LocalPush. Once more than 48 hours have passed, it stores the new time and posts a
 * message that shows a notification opening the stored game class. onCreate starts the loop, and
 * each check schedules the next, so it keeps running while the service lives.
 */
package com.peltevan.localpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Date;

public class LocalPushService extends Service {
	public LocalPushService() {

	}

	/**
	 * Message codes for _mHandler: the first runs the time check and the second shows the
	 * notification.
	 */
	public final int HANDLER_CHECK_TIME = 1;
	public final int HANDLER_SHOW_NOTIFICATION = 2;

	NotificationManager _mNotificationManager;
	@Override
	public void onCreate() {
		super.onCreate();

		try {
			if (_mNotificationManager == null)
				_mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// onCreate runs once per service instance, so repeated startService calls do not start
			// extra check loops.
			_mHandler.sendEmptyMessage(HANDLER_CHECK_TIME);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/****** 开始 检测时间并消息提醒代码部分 ************************/

	Handler _mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case HANDLER_CHECK_TIME:

					long oldTime = LocalPush.getTime(LocalPushService.this);
					long nowTime = (new Date()).getTime();
					// 1000*60*60*48 = 172,800,000 ms, which fits in an int. The time is written
					// before the show message is posted, which restarts the window, so at most one
					// reminder is shown per 48 hours.
					if (nowTime - oldTime > 1000 * 60 * 60 * 48) {
						LocalPush.writeTime(LocalPushService.this);
						_mHandler.sendEmptyMessage(HANDLER_SHOW_NOTIFICATION);
					}
					else if (nowTime == oldTime) {
						// Equality happens when getTime fell back to the current time in the same
						// millisecond because nothing was stored, so this saves the first
						// timestamp.
						LocalPush.writeTime(LocalPushService.this);
					}
					_mHandler.sendEmptyMessageDelayed(HANDLER_CHECK_TIME,
							1000 * 60 * 60); // 1小时检查一次
					break;
				case HANDLER_SHOW_NOTIFICATION:
					showNotification();
					break;
				}
			} catch (Exception ex) {

			}
		}
	};

	@SuppressWarnings("deprecation")
	private void showNotification() {
		try {
			GameInfo gameinfo = LocalPush.getGameInfo(LocalPushService.this);
			// An unresolvable name, such as the empty default from getGameInfo, throws
			// ClassNotFoundException, and no notification is shown.
			Class<?> claxx = Class.forName(gameinfo.classname);
			Notification notification = new Notification(gameinfo.icon,
					gameinfo.gamename, System.currentTimeMillis());

			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// 点击后启动另一个activity
			Intent notificationIntent = new Intent(LocalPushService.this,
					claxx);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it on
			// each reminder.
			PendingIntent contentItent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.defaults = Notification.DEFAULT_SOUND;

			// Set the info for the views that show in the notification panel.
			notification.setLatestEventInfo(LocalPushService.this,
					gameinfo.gamename, "您很久没玩"+gameinfo.gamename+"了，赶快打开吧！", contentItent);

			// The id is fixed per install, so a new reminder replaces an earlier one that is still
			// showing.
			_mNotificationManager.notify(LocalPush.getLocalId(this), notification);

		} catch (ClassNotFoundException notfound) {

		} catch (Exception ex) {
		}
	}
	/*** 结束 检测时间并消息提醒代码部分 *******************************/
}
