/*
 * Downloads the file whose URL is in the "updadtaUrl" extra, shows the progress, then opens the
 * package installer. onCreate starts a worker thread that runs download. download streams the body
 * to external storage and sends a PROGRESS message each time the whole percent changes. The thread
 * then sends exactly one FINISH message, carrying the File, or one ERROR message. mHandler applies
 * these on the main thread: it updates the bar and text, or starts the installer and finishes the
 * activity, or shows the failure text.
 */
package cn.peltevan.game.maddragon.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltevan.game.maddragon.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at the "updadtaUrl" extra to storage, showing the progress, then opens the
 * package installer on it; a failed download says so on the page.
 */
public class BKUpdataActivity extends Activity {
	/**
	 * The message codes read by mHandler. For PROGRESS, arg1 holds the percent; for FINISH, obj
	 * holds the downloaded File.
	 */
	private final int HANDLER_PROGRESS = 1;
	private final int HANDLER_FINISH = 2;
	private final int HANDLER_ERROR = 3;

	private TextView down_title;
	private ProgressBar down_progress_bar;
	private TextView down_progress_info;

	/**
	 * Created while the activity is being constructed on the main thread, so it handles messages
	 * on the main looper and may touch the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_PROGRESS :
					down_progress_bar.setProgress(msg.arg1);
					down_progress_info.setText(msg.arg1 + "%");
					break;
				case HANDLER_FINISH :
					down_title.setText("下载完成");
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(installIntent);
					finish();
					break;
				case HANDLER_ERROR :
					down_title.setText("下载失败");
					down_progress_info.setText("下载失败，请检查网络或存储卡！");
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata_activity);
		down_title = (TextView) findViewById(R.id.down_title);
		down_progress_bar = (ProgressBar) findViewById(R.id.down_progress_bar);
		down_progress_info = (TextView) findViewById(R.id.down_progress_info);
		down_title.setText("正在下载");
		down_progress_info.setText("0%");
		final String url = getIntent().getStringExtra("updadtaUrl");
		new Thread() {
			@Override
			public void run() {
				// The same message becomes FINISH or ERROR, so the UI always hears one final
				// outcome, whether download returns or throws.
				Message msg = Message.obtain();
				try {
					msg.obj = download(url);
					msg.what = HANDLER_FINISH;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = HANDLER_ERROR;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private File download(String path) throws Exception {
		// Unmounted storage fails early, and the thread turns that into the ERROR message.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			throw new Exception("no storage");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		// Only the connect timeout is set, at 5000 ms.
		conn.setConnectTimeout(5 * 1000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		// This is -1 when the server sends no length; the percent then stays 0 for the whole
		// download.
		int fileLength = conn.getContentLength();
		String name = Uri.parse(path).getLastPathSegment();
		// The file is named after the last URL segment, for example .../files/game.apk gives
		// game.apk. When there is no segment, it falls back to update.apk in the storage root.
		File file = new File(Environment.getExternalStorageDirectory(), name == null ? "update.apk" : name);
		InputStream in = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len, total = 0, last = -1;
		while ((len = in.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			// The multiplication is done in long because total*100 passes the int range once total
			// exceeds about 21 MB. Example: 512000 of 1024000 bytes gives 50.
			int percent = fileLength > 0 ? (int) (total * 100L / fileLength) : 0;
			// A message is sent only when the percent changes, so the handler gets at most 101
			// progress messages, however small the reads are.
			if (percent != last) {
				last = percent;
				mHandler.obtainMessage(HANDLER_PROGRESS, percent, 0).sendToTarget();
			}
		}
		fos.close();
		in.close();
		return file;
	}
}
