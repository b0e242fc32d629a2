package cn.egame.terminal.snsforgame.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * The in-memory cache of the bitmaps that HttpConnect fetched, by url. It keeps its own copy,
 * since the caller may recycle the bitmap it saved.
 */
public class ImageCacheUtils {
	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	/** The cached bitmap, scaled to width x height when both are above 0; null when absent. */
	public static synchronized Bitmap getBitmapFormCache(String url, int width, int height) {
		Bitmap bitmap = cache.get(url);
		if (bitmap == null) {
			return null;
		}
		return width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true)
				: bitmap.copy(bitmap.getConfig(), false);
	}

	public static synchronized void saveBitmapToCache(String url, Bitmap bitmap) {
		cache.put(url, bitmap.copy(bitmap.getConfig(), false));
	}
}
