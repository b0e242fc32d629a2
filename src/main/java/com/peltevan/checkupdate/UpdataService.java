/*
 * Downloads the update APK from the link saved by CheckUpdate, shows progress in a notification
 * and then offers the file for install. onCreate loads the saved UpdateInfo, posts the first
 * notification and starts an updataThread, whose run calls getFileFromServer and reports the
 * result to mHandler. mHandler runs on the main thread and updates progress, schedules retries
 * after a failure, and on success posts an install notification before ending the process. The
 * worker and the handler share _mUpdateInfo and the notification objects.
 */
package com.peltevan.checkupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.peltevan.checkupdate.net.UpdateInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdataService extends Service {

	private final int HANDLER_UPDATA = 1;
	private final int HANDLER_FINISH = 2;
	private final int HANDLER_ERROR = 3;
	private final int HANDLER_START = 4;
	private final int HANDLER_CANCEL = 5;
	/**
	 * With 3, the fourth failed download shows showDownFailed instead of retrying: the counter
	 * goes 1, 2, 3, each followed by a retry, then 4 > 3.
	 */
	private final int MAX_RETRIES = 3;
	private int failedDownloads = 0;
	NotificationManager updateNotificationManager;
	Notification updateNotification;
	PendingIntent updatePendingIntent;

	/**
	 * Loaded once in onCreate from the "updateinfo" preferences.
	 */
	private UpdateInfo _mUpdateInfo;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		_mUpdateInfo = CheckUpdate.getVersionInfo(this);
		// With no download link, no notification is posted and no download starts.
		if (_mUpdateInfo.download_link == null || _mUpdateInfo.download_link.trim().length() <= 0) {
			return;
		}
		startNotification();
		// The updataThread constructor starts its own thread, so creating it is enough.
		new updataThread();
	}

	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case HANDLER_UPDATA:
					// arg1 carries the percentage computed in getFileFromServer.
					updateNotification.setLatestEventInfo(UpdataService.this, _mUpdateInfo.gamename + " 正在更新", msg.arg1 + "%",
							updatePendingIntent);
					updateNotificationManager.notify(_mUpdateInfo.notificationId, updateNotification);
					break;
				case HANDLER_FINISH:
					File updateFile = (File) msg.obj;
					finishDown(updateFile);
					stopSelf();
					// The process ends right after the install notification is posted.
					System.exit(0);
					break;
				case HANDLER_ERROR:
					// Without mounted storage a retry cannot succeed, so only the storage notice
					// is shown.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// a failed download is tried again after a pause, MAX_RETRIES times at the most
						if (++failedDownloads > MAX_RETRIES) {
							showDownFailed();
							break;
						}
						updateNotification.setLatestEventInfo(UpdataService.this, _mUpdateInfo.gamename + " 正在更新", "0%",
								updatePendingIntent);
						updateNotificationManager.notify(_mUpdateInfo.notificationId, updateNotification);
						// The retry runs in HANDLER_START after 5000 ms, which resets the
						// notification to 0% and starts a new download thread.
						mHandler.sendEmptyMessageDelayed(HANDLER_START, 5 * 1000);
					} else {
						showNoSD();
					}
					break;
				case HANDLER_START:
					updateNotification.setLatestEventInfo(UpdataService.this, _mUpdateInfo.gamename + " 正在更新", "0%",
							updatePendingIntent);
					updateNotificationManager.notify(_mUpdateInfo.notificationId, updateNotification);
					new updataThread();
					break;
				case HANDLER_CANCEL:
					updateNotificationManager.cancelAll();
					stopSelf();
					System.exit(0);
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 开始更新通知
	 *
	 */
	public void startNotification() {
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		// No content intent while downloading, so tapping the progress notification opens nothing.
		updatePendingIntent = null;
		updateNotification.icon = _mUpdateInfo.icon;
		updateNotification.tickerText = _mUpdateInfo.gamename + " 开始更新";
		updateNotification.setLatestEventInfo(UpdataService.this, _mUpdateInfo.gamename, "0%", updatePendingIntent);
		updateNotificationManager.notify(_mUpdateInfo.notificationId, updateNotification);
	}

	/**
	 * 下载完成通知
	 * 
	 * @param updateFile
	 */
	public void finishDown(File updateFile) {
		// The progress notice is removed before the install notice is posted with the same id.
		updateNotificationManager.cancelAll();
		Uri uri = Uri.fromFile(updateFile);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		// A new task is needed because the installer is launched from outside an activity.
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		updatePendingIntent = PendingIntent.getActivity(UpdataService.this, 0, installIntent, 0);
		updateNotification.defaults = Notification.DEFAULT_SOUND;
		// Auto-cancel removes the notice once it is tapped.
		updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
		updateNotification.setLatestEventInfo(UpdataService.this, _mUpdateInfo.gamename, "下载完成,点击安装。", updatePendingIntent);
		updateNotificationManager.notify(_mUpdateInfo.notificationId, updateNotification);
	}

	public void showNoSD() {
		updateNotificationManager.cancelAll();
		updateNotification.defaults = Notification.DEFAULT_SOUND;
		updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
		updateNotification.setLatestEventInfo(UpdataService.this, _mUpdateInfo.gamename, "无法更新，请检查您手机的存储卡！", null);
		updateNotificationManager.notify(_mUpdateInfo.notificationId, updateNotification);
	}

	public void showDownFailed() {
		updateNotificationManager.cancelAll();
		updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
		updateNotification.setLatestEventInfo(UpdataService.this, _mUpdateInfo.gamename, "更新失败，请检查您的网络！", null);
		updateNotificationManager.notify(_mUpdateInfo.notificationId, updateNotification);
	}

	/**
	 * 从服务器下载APK
	 */
	public File getFileFromServer(String path) throws Exception {
		// Returns null when storage is not mounted, which run reports as HANDLER_ERROR.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			// A length of -1 or 0 means unknown, and progress then stays at 0%.
			int fileLength = conn.getContentLength();
			InputStream inputStream = conn.getInputStream();
			String filename = _mUpdateInfo.gamename + ".apk";
			File file = new File(Environment.getExternalStorageDirectory(), filename);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			try {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				int time = 0;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					time++;
					// Progress is posted every 20 reads of up to 1024 bytes, followed by a 50 ms
					// pause; for a 2,000,000-byte file at 1,000,000 bytes read, 100,000,000 /
					// 2,000,000 = 50%, and the long product avoids int overflow above about 21 MB.
					if (time % 20 == 0) {
						Message msg = new Message();
						msg.what = HANDLER_UPDATA;
						msg.arg1 = fileLength > 0 ? (int) (total * 100L / fileLength) : 0;
						mHandler.sendMessage(msg);
						try {
							Thread.sleep(50);
						} catch (Exception e) {
						}
					}
				}
			} finally {
				// Streams are closed even when a read fails; the exception still reaches run.
				fos.close();
				bis.close();
				inputStream.close();
			}
			return file;
		} else {
			return null;
		}
	}

	class updataThread implements Runnable {

		public updataThread() {
			Thread thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run() {
			File file = null;
			try {
				file = getFileFromServer(_mUpdateInfo.download_link);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 下载完成通知安装
			if (file != null && file.exists()) {
				Message msg = Message.obtain();
				msg.what = HANDLER_FINISH;
				msg.obj = file;
				mHandler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = HANDLER_ERROR;
				mHandler.sendMessage(msg);
			}
		}

	}

}
