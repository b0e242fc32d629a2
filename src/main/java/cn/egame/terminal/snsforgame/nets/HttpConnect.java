/*
 * Performs blocking HTTP calls with Apache HttpClient: string GETs and form POSTs that return the
 * response body as text, and image downloads that check ImageCacheUtils first. Each call creates
 * its own DefaultHttpClient and sets timeouts only when the given value is positive. String
 * requests also get the Headers values through setCommonHeaders, and any non-200 reply throws an
 * Exception whose message is the status code. Short overloads fill in 15 seconds for strings, and
 * 10 seconds with size -1 (no scaling) for bitmaps.
 */
package cn.egame.terminal.snsforgame.nets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.utils.ImageCacheUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpConnect {

	public final static String ENCODING = "UTF-8";
	
	private final static int DEFAULT_TIMEOUT = 15000;
	private static final int DEFAULT_BITMAP_TIMEOUT = 10 * 1000;


	/**
	 * The log and param maps use different keys ('req_log' and 'param'), so both headers are sent;
	 * a null request is left untouched.
	 */
	private static void setCommonHeaders(AbstractHttpMessage request) {
		if (request != null) {
			HashMap<String, String> headersMap = new HashMap<String, String>();
			headersMap.putAll(Headers.getLogHeaders());
			headersMap.putAll(Headers.getParamsHeaders());
			if (headersMap != null) {
				Iterator i = headersMap.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry entry = (Map.Entry) i.next();
					request.addHeader((String) entry.getKey(),
							(String) entry.getValue());
				}
			}
		}
	}

	/**
	 * Returns the cached bitmap for this path and size when there is one. Otherwise it downloads
	 * the image, caches it at full size, and scales it only when width and height are both
	 * positive. A non-200 reply or an undecodable body leaves loadedImage null, which ends in a
	 * plain Exception with no message.
	 */
	public static Bitmap getHttpBitmap(String bitmapPath, int timeout,
			int width, int height) throws Exception {
		if (TextUtils.isEmpty(bitmapPath)) {
			throw new Exception("The BitmapPath is null or empty!");
		}

		Bitmap bitmap = ImageCacheUtils
				.getBitmapFormCache(bitmapPath, width, height);
		if (bitmap == null) {
			Bitmap loadedImage = null;
			InputStream is = null;
			HttpGet httpRequest = new HttpGet(bitmapPath);
			HttpClient httpclient = new DefaultHttpClient();
			if (timeout > 0) {
				httpclient.getParams().setIntParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
				httpclient.getParams().setIntParameter(
						CoreConnectionPNames.SO_TIMEOUT, timeout);
			}
			try {
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				HttpEntity httpEntity = httpResponse.getEntity();
				// The whole body is read into memory before the status is checked, so non-200
				// bodies are downloaded too.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(httpEntity);
				is = bufHttpEntity.getContent();
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					loadedImage = BitmapFactory.decodeStream(is);
				}
			} catch (ClientProtocolException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			}finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Trace.lazy(e.getLocalizedMessage());
					}
				}
			}

			if (loadedImage == null) {
				throw new Exception();
			}

			// The cache receives the unscaled image; scaling happens afterwards and may recycle
			// loadedImage.
			ImageCacheUtils.saveBitmapToCache(bitmapPath, loadedImage);

			bitmap = (width > 0 && height > 0) ? scaleBitmap(loadedImage,
					width, height) : loadedImage;
		}
		return bitmap;
	}

	/**
	 * Shrinks the image by one factor for both axes and never enlarges it. Each axis gets
	 * target/actual when it is too large, otherwise 1, and the larger factor is used. Example:
	 * 800x400 into 200x200 gives scaleX 0.25 and scaleY 0.5, so the scale is 0.5 and the result is
	 * 400x200. When a new bitmap is made, src is recycled and the caller must not use it
	 * afterwards.
	 */
	private static Bitmap scaleBitmap(Bitmap src,
			int newWidth, int newHeight) {
		Bitmap clipBitmap = src;

		float scaleX = 1.0f;
		if (src.getWidth() > newWidth) {
			scaleX = newWidth * 1.0f / src.getWidth();
		}
		float scaleY = 1.0f;
		if (src.getHeight() > newHeight) {
			scaleY = newHeight * 1.0f / src.getHeight();
		}

		float scale = Math.max(scaleX, scaleY);
		if (scale < 1.0f) {
			clipBitmap = Bitmap.createScaledBitmap(src, (int) (src.getWidth()
					* scale), (int) (src.getHeight() * scale), true);
			if (src != null && !src.isRecycled()) {
				src.recycle();
			}
		}
		return clipBitmap;
	}

	public static Bitmap getHttpBitmap(String bitmapPath) throws Exception {
		return getHttpBitmap(bitmapPath, DEFAULT_BITMAP_TIMEOUT, -1, -1);
	}

	public static BitmapDrawable getHttpDrawable(String bitmapPath)
			throws Exception {
		return new BitmapDrawable(getHttpBitmap(bitmapPath));
	}
	
	public static Bitmap getHttpBitmap(String bitmapPath, int width, int height)throws Exception {
		return getHttpBitmap(bitmapPath, DEFAULT_BITMAP_TIMEOUT, width, height);
	}

	public static BitmapDrawable getHttpDrawable(String bitmapPath, int width, int height) throws Exception {
		return new BitmapDrawable(getHttpBitmap(bitmapPath, width, height));
	}

	public static String postHttpString(String url,
			List<NameValuePair> list, int timeout) throws Exception {
		return postHttpString(url, list, null, timeout);
	}
	
	public static String postHttpString(String url, List<NameValuePair> list) throws Exception {
		return postHttpString(url, list, null, DEFAULT_TIMEOUT);
	}
	
	
	/**
	 * paramsHeaders becomes a UTF-8 form body, and no body is sent when it is null. cannelHeaders
	 * become client default headers, sent along with the common headers. Returns the body text on
	 * 200.
	 */
	public static String postHttpString(String url,List<NameValuePair> paramsHeaders, List<Header> cannelHeaders, int timeout) throws Exception{
		String result = null;

		HttpClient httpclient = new DefaultHttpClient();
		if (timeout > 0) {
			httpclient.getParams().setIntParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
			httpclient.getParams().setIntParameter(
					CoreConnectionPNames.SO_TIMEOUT, timeout);
		}
		if(cannelHeaders != null){	
			httpclient.getParams().setParameter(ClientPNames.DEFAULT_HEADERS,
					cannelHeaders);
		}
		HttpPost httppost = new HttpPost(url);
		setCommonHeaders(httppost);

		if(paramsHeaders != null){
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(paramsHeaders, HTTP.UTF_8);
			httppost.setEntity(urlEntity);
		}

		try {
			HttpResponse response = httpclient.execute(httppost);
			int statuscode = response.getStatusLine().getStatusCode();

			if (statuscode != HttpStatus.SC_OK) {
				throw new Exception(String.valueOf(statuscode));
			}
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity);
		} finally {
			// Runs even when the status check throws, releasing the connection; because of this,
			// each client serves only one request.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	public static String getHttpString(String strUrl,
			List<Header> headers, int timeout) throws Exception {
		// the query carries the access token, so only the part before it is traced
		Trace.lazy(strUrl == null ? null : strUrl.split("\\?", 2)[0]);
		String result = null;
		HttpClient httpclient = new DefaultHttpClient();
		if (timeout > 0) {
			httpclient.getParams().setIntParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
			httpclient.getParams().setIntParameter(
					CoreConnectionPNames.SO_TIMEOUT, timeout);
		}
		if (headers != null) {
			httpclient.getParams().setParameter(ClientPNames.DEFAULT_HEADERS,
					headers);
		}
		// Same flow as the POST variant: timeouts, optional default headers, common headers, then
		// the body on 200 or an Exception carrying the status code.
		HttpGet httpget = new HttpGet(strUrl);
		setCommonHeaders(httpget);
		try {
			HttpResponse response = httpclient.execute(httpget);
			int statuscode = response.getStatusLine().getStatusCode();
			if (statuscode != HttpStatus.SC_OK) {
				throw new Exception(String.valueOf(statuscode));
			}
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	public static String getHttpString(String strUrl, int timeout)throws Exception {
		return getHttpString(strUrl, null, timeout);
	}
	
	public static String getHttpString(String strUrl) throws Exception {
		return getHttpString(strUrl, null, DEFAULT_TIMEOUT);
	}
}
