package cn.egame.terminal.snsforgame.tasks;

import android.os.Handler;
import android.os.Looper;

import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.server.pool.HttpThreadPool;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONObject;

/**
 * A request to the SNS server: execute() runs request() on the HTTP pool, which by default
 * fetches url(), then answer() on the main thread with the server's code and "data" object.
 */
public abstract class SnsTask {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	protected int code;
	protected JSONObject data;

	protected String url() {
		return null;
	}

	protected void request() {
		fetch(url());
	}

	protected abstract void answer();

	/**
	 * Fetches the url into code and data. A request that fails gives the HTTP status, or 404 when
	 * the server can't be reached; data is then empty.
	 */
	protected void fetch(String url) {
		data = null;
		try {
			JSONObject result = new JSONObject(HttpConnect.getHttpString(url));
			code = result.optInt("code", -1);
			data = result.optJSONObject("data");
		} catch (Exception e) {
			Trace.w("SNS_SDK", "request failed: " + e);
			String status = e.getMessage();
			code = status != null && status.matches("\\d+") ? Integer.parseInt(status) : 404;
		}
		if (data == null) {
			data = new JSONObject();
		}
	}

	public void execute() {
		HttpThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				request();
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						answer();
					}
				});
			}
		});
	}
}
