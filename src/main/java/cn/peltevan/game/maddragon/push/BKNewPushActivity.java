/*
 * Shows the details of a type 2 push that was opened from its notification. onCreate cancels that
 * notification, parses the "pushData" JSON into PushData, fills the views, builds one page dot per
 * image, and starts background downloads of the icon and the first image. Each download thread
 * posts its bitmap to mHandler, which updates the views on the UI thread. The prev and next
 * buttons cycle through the images, and downloaded images are cached in bmpMap by index and
 * recycled in onDestroy.
 */
package cn.peltevan.game.maddragon.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.peltevan.game.maddragon.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BKNewPushActivity extends Activity {
	/**
	 * Holds the parsed push; image keeps only the non-blank URLs, in their JSON order.
	 */
	class PushData {

		public String describe;
		public String icon;
		public ArrayList<String> image;
		public String info;
		public String title;
		public String type;
		public String url;
		public int download;
		public String score;

	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button1 :
				// Both buttons pass the push's url to BKUpdataActivity under "updadtaUrl", then
				// finish this screen.
				case R.id.button2 :
					if (mPushData == null) {
						break;
					}
					Intent mIntent = new Intent();
					mIntent.setClass(BKNewPushActivity.this,
							BKUpdataActivity.class);
					mIntent.putExtra("updadtaUrl", mPushData.url);
					startActivity(mIntent);
					finish();
					break;
				case R.id.btn_uppage :
					// Paging is ignored until the progress bar is gone, which the handler does
					// when the first image result arrives.
					if (mPushData != null
							&& load_img_progress.getVisibility() == View.GONE) {
						curImageIndex--;
						// Wraps backwards: with 3 images, index 0 becomes 2.
						if (curImageIndex < 0) {
							curImageIndex = mPushData.image.size() - 1;
						}
						// Dots are found by the index tags set in setWidgetData; only the current
						// one is highlighted.
						for (int i = 0; i < mPushData.image.size(); i++) {
							ImageView temp = (ImageView) ll_number
									.findViewWithTag("" + i);
							if (i == curImageIndex) {
								temp.setImageResource(R.drawable.page_press);
							} else {
								temp.setImageResource(R.drawable.page_on);
							}
						}
						loadImage(mPushData.image.get(curImageIndex),
								curImageIndex);
					}
					break;
				case R.id.btn_downpage :
					if (mPushData != null	&& load_img_progress.getVisibility() == View.GONE) {
						curImageIndex++;
						// Wraps forwards: with 3 images, index 2 becomes 0.
						if (curImageIndex >= mPushData.image.size()) {
							curImageIndex = 0;
						}
						for (int i = 0; i < mPushData.image.size(); i++) {
							ImageView temp = (ImageView) ll_number
									.findViewWithTag("" + i);
							if (i == curImageIndex) {
								temp.setImageResource(R.drawable.page_press);
							} else {
								temp.setImageResource(R.drawable.page_on);
							}
						}
						loadImage(mPushData.image.get(curImageIndex),
								curImageIndex);
					}
					break;
			}
		}
	};
	private View btn_downpage;
	private View btn_uppage;
	private View button1;
	private View button2;
	/**
	 * Cache keyed by image index as a string; it is filled from download threads and recycled in
	 * onDestroy.
	 */
	private HashMap<String, Bitmap> bmpMap;
	private int curImageIndex;

	private ImageView iv_bigimage;

	private ImageView iv_image;
	private ProgressBar load_img_progress;
	private LinearLayout ll_number;
	private PushData mPushData;
	private final int HANDLER_FINISH_GET_IMG = 1;
	private final int HANDLER_FINISH_GET_ICON = 2;

	/**
	 * Created during construction on the main thread, so its messages are handled on the UI thread
	 * where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_FINISH_GET_IMG :
					// obj is null when the download failed, which leaves the big image empty while
					// still hiding the progress bar.
					iv_bigimage.setImageBitmap((Bitmap) msg.obj);
					iv_bigimage.setVisibility(View.VISIBLE);
					load_img_progress.setVisibility(View.GONE);
					break;
				case HANDLER_FINISH_GET_ICON :
					iv_image.setImageBitmap((Bitmap) msg.obj);
					iv_image.setVisibility(View.VISIBLE);
					break;
			}
			super.handleMessage(msg);
		}
	};

	private RatingBar rt_comment;
	private TextView tv_commentAuthor;

	private TextView tv_detail;
	private TextView tv_downnumber;
	private TextView tv_info;

	private String pushData;

	public BKNewPushActivity() {
		bmpMap = new HashMap<String, Bitmap>();
		curImageIndex = 0;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_push_activity);
		// If the extras are missing, pushData stays null and the activity finishes; if only the id
		// parse fails, pushData is already set and the screen still loads.
		try {
			Bundle data = getIntent().getExtras();
			pushData = data.getString("pushData");
			String idIndex = data.getString("idIndex");
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Cancels by the same id the receiver posted with, which is the only way to clear an
			// ongoing (kind not 0) notification.
			notificationManager.cancel(Integer.parseInt(idIndex));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pushData == null) {
			finish();
		} else {
			// Views must be looked up before listeners are attached and data is filled in.
			getWidget();
			setWidget();
			setWidgetData();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// widgets are not set up when the activity finished without push data
		if (iv_bigimage != null) {
			iv_bigimage.setImageBitmap(null);
		}
		for (Bitmap bmp : bmpMap.values()) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		bmpMap.clear();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void getWidget() {
		iv_image = (ImageView) findViewById(R.id.iv_image);
		iv_image.setVisibility(View.INVISIBLE);
		tv_commentAuthor = (TextView) findViewById(R.id.tv_commentAuthor);
		rt_comment = (RatingBar) findViewById(R.id.rt_comment);
		tv_downnumber = (TextView) findViewById(R.id.tv_downnumber);
		tv_info = (TextView) findViewById(R.id.tv_info);
		button1 = findViewById(R.id.button1);
		button2 = findViewById(R.id.button2);
		btn_uppage = findViewById(R.id.btn_uppage);
		btn_downpage = findViewById(R.id.btn_downpage);
		iv_bigimage = (ImageView) findViewById(R.id.iv_bigimage);
		load_img_progress = (ProgressBar) findViewById(R.id.load_img_progress);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		ll_number = (LinearLayout) findViewById(R.id.ll_number);
	}

	private void setWidget() {
		button1.setOnClickListener(mOnClickListener);
		button2.setOnClickListener(mOnClickListener);
		btn_uppage.setOnClickListener(mOnClickListener);
		btn_downpage.setOnClickListener(mOnClickListener);
	}

	/**
	 * If parsing fails, mPushData is null, the views stay blank and the click handlers do nothing.
	 */
	private void setWidgetData() {
		mPushData = analysisData(pushData);
		if (mPushData != null) {
			tv_commentAuthor.setText(mPushData.title);
			rt_comment.setRating(Float.parseFloat(mPushData.score));
			tv_downnumber.setText("下载数:" + mPushData.download);
			tv_info.setText("" + mPushData.info);
			tv_detail.setText("" + mPushData.describe);
			// The paging arrows are shown only when there is more than one image.
			if (mPushData.image.size() > 1) {
				btn_uppage.setVisibility(View.VISIBLE);
				btn_downpage.setVisibility(View.VISIBLE);
			} else {
				btn_uppage.setVisibility(View.INVISIBLE);
				btn_downpage.setVisibility(View.INVISIBLE);
			}
			curImageIndex = 0;
			ImageView temp;
			// One 15x15 dot per image, tagged "0", "1" and so on for lookup by the click handler,
			// with the first one highlighted.
			for (int i = 0; i < mPushData.image.size(); i++) {
				temp = new ImageView(this);
				temp.setTag("" + i);
				if (i == 0) {
					temp.setImageResource(R.drawable.page_press);
				} else {
					temp.setImageResource(R.drawable.page_on);
				}
				temp.setPadding(3, 3, 3, 3);
				ll_number.addView(temp, 15, 15);
			}
			loadIcon(mPushData.icon);
			// Guards an empty image list, where get(0) would throw.
			if (mPushData.image.size() > 0) {
				loadImage(mPushData.image.get(curImageIndex), curImageIndex);
			}
		}
	}

	/**
	 * The parameter curImageIndex shadows the field and is used as the cache key. A cached bitmap
	 * is reused; otherwise the URL is downloaded and decoded on a new thread.
	 */
	public void loadImage(final String image, final int curImageIndex) {
		load_img_progress = (ProgressBar) findViewById(R.id.load_img_progress);
		iv_bigimage.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = HANDLER_FINISH_GET_IMG;
				try {
					Bitmap bmp = null;
					if (bmpMap.containsKey("" + curImageIndex)) {
						bmp = bmpMap.get("" + curImageIndex);
					}
					if (bmp == null) {
						URL url = new URL(image);
						InputStream in = (InputStream) url.getContent();
						bmp = BitmapFactory.decodeStream(in);
						in.close();
					}
					if (bmp != null) {
						// A bitmap is stored only once per index, so a repeated load keeps the
						// first entry.
						if (!bmpMap.containsKey("" + curImageIndex)) {
							bmpMap.put("" + curImageIndex, bmp);
						}
						msg.obj = bmp;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even when loading fails, so the handler still swaps the
				// progress bar for the image view.
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Downloads the icon on a new thread and scales it to 100x100 before posting it; icons are not
	 * cached.
	 */
	public void loadIcon(final String image) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = HANDLER_FINISH_GET_ICON;
				try {
					URL url = new URL(image);
					InputStream in = (InputStream) url.getContent();
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					if (bmp != null) {
						msg.obj = lessBitmap(bmp, 100, 100);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Any missing key or wrong type (for example a non-integer "download") makes the whole result
	 * null. Blank image entries are dropped, so ["a","", " ","b"] gives [a, b].
	 */
	public PushData analysisData(String data) {
		PushData mPushData = new PushData();
		try {
			JSONObject jo = new JSONObject(data);
			mPushData.type = jo.getString("type");
			mPushData.title = jo.getString("title");
			mPushData.score = jo.getString("score");
			mPushData.download = jo.getInt("download");
			mPushData.info = jo.getString("info");
			mPushData.image = new ArrayList<String>();
			JSONArray ja = jo.getJSONArray("image");
			for (int i = 0; i < ja.length(); i++) {
				String url = ja.getString(i);
				if (url != null && url.trim().length() > 0) {
					mPushData.image.add(url);
				}
			}
			mPushData.describe = jo.getString("describe");
			mPushData.url = jo.getString("url");
			mPushData.icon = jo.getString("icon");
		} catch (Exception e) {
			mPushData = null;
		}
		return mPushData;
	}

	// 图片缩放函数
	public static Bitmap lessBitmap(Bitmap src, int destWidth, int destHeigth) {
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		// Each axis is scaled on its own, so aspect ratio is not kept: 200x50 to 100x100 uses
		// factors 0.5 and 2.0.
		float scaleWidth = ((float) destWidth) / w;
		float scaleHeight = ((float) destHeigth) / h;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
	}
	
}
