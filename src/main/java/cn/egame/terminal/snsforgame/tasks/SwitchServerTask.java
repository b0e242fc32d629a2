/*
 * Asks which server and game id go with these client credentials, and reports them to the delegate
 * with the code.
 */
package cn.egame.terminal.snsforgame.tasks;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.tasks.delegates.SwitchServerDelegate;

/** Asks which server serves this client, and under which game id. */
public class SwitchServerTask extends SnsTask {
	private final String clientId, clientSecret;
	private final SwitchServerDelegate delegate;

	public SwitchServerTask(String clientId, String clientSecret, SwitchServerDelegate delegate) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.delegate = delegate;
	}

	@Override
	protected String url() {
		return UrlConfig.getSwitchServerUrl(clientId, clientSecret);
	}

	@Override
	protected void answer() {
		// A missing server gives null and a missing gid gives 0, which is what the delegate
		// receives after a failed request.
		delegate.setResponse(code, data.optString("server", null), data.optInt("gid"));
	}
}
