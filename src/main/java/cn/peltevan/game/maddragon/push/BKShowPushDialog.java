/*
 * Dialog-like screen that shows a push's text and image, then acts on OK according to its type.
 * onCreate reads the extras, shows "describe", and starts GetImgThread to download the image; the
 * thread posts the result to mHandler, which shows it on the UI thread. On OK, types 2 and 4 open
 * BKUpdataActivity with appUrl, types 3 and 5 view appUrl, and other types do nothing; Cancel just
 * finishes.
 */
package cn.peltevan.game.maddragon.push;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltevan.game.maddragon.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class BKShowPushDialog extends Activity {
	/**
	 * The empty defaults remain only if reading the extras throws before a field is assigned; a
	 * missing key makes getString return null.
	 */
	private String imgUrl = "";
	private String appUrl = "";
	private String describe = "";
	private String title = "";
	private int type;
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.push_ok : {
					if (type == 2 || type == 4) {
						Intent mIntent = new Intent();
						mIntent.setClass(BKShowPushDialog.this,
								BKUpdataActivity.class);
						mIntent.putExtra("updadtaUrl", appUrl);
						startActivity(mIntent);
						finish();
					} else if (type == 3 || type == 5) {
						Intent it = new Intent(Intent.ACTION_VIEW, Uri
								.parse(appUrl));
						startActivity(it);
						finish();
					}
				}
					break;
				case R.id.push_cancel : {
					finish();
				}
					break;
			}
		}
	};
	private ImageView push_img;
	private ProgressBar push_img_loading;
	private TextView push_title;
	final int HANDLER_LOAD_IMAGE = 1;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_LOAD_IMAGE : {
					try {
						// The spinner is always swapped for the image view, even when obj is null
						// after a failed download.
						push_img_loading.setVisibility(View.GONE);
						push_img.setVisibility(View.VISIBLE);
						if (msg.obj != null) {
							push_img.setImageBitmap((Bitmap) msg.obj);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_push);

		((Button) this.findViewById(R.id.push_ok))
				.setOnClickListener(mOnClickListener);
		((Button) this.findViewById(R.id.push_cancel))
				.setOnClickListener(mOnClickListener);
		push_img_loading = (ProgressBar) this
				.findViewById(R.id.push_img_loading);
		push_img = (ImageView) this.findViewById(R.id.push_img);
		push_title = (TextView) this.findViewById(R.id.push_title);
		try {
			Bundle data = getIntent().getExtras();
			imgUrl = data.getString("imgUrl");
			appUrl = data.getString("appUrl");
			describe = data.getString("describe");
			// getInt returns 0 for a missing "type", which matches no OK branch.
			type = data.getInt("type");
			title = data.getString("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		push_title.setText("" + describe);
		push_img_loading.setVisibility(View.VISIBLE);
		push_img.setVisibility(View.GONE);
		// The constructor starts its own thread, so no reference needs to be kept.
		new GetImgThread(imgUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The stream is closed even if decoding throws; decodeStream returns null for data it cannot
	 * decode.
	 */
	private Bitmap getImage(String imageUrl) throws MalformedURLException,
			IOException {
		Bitmap bitmap = null;
		URL url = new URL(imageUrl);
		InputStream is = (InputStream) url.getContent();
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
		return bitmap;
	}

	class GetImgThread implements Runnable {
		String imageUrl;

		public GetImgThread(String imageUrl) {
			this.imageUrl = imageUrl;
			new Thread(this).start();
		}

		/**
		 * Any failure sends a null bitmap, so the handler always runs and hides the spinner.
		 */
		public void run() {
			Message msg = new Message();
			msg.what = HANDLER_LOAD_IMAGE;
			try {
				msg.obj = getImage(imageUrl);
			} catch (Exception e) {
				msg.obj = null;
			}
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}
}
