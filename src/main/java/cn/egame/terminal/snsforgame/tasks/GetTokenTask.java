/*
 * Exchanges the client credentials and the imsi for an access token, and reports it to the
 * delegate with the code.
 */
package cn.egame.terminal.snsforgame.tasks;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.tasks.delegates.GetTokenDelegate;

/** Gets an access token for the phone's imsi. */
public class GetTokenTask extends SnsTask {
	private final String clientId, clientSecret, imsi;
	private final GetTokenDelegate delegate;

	public GetTokenTask(String clientId, String clientSecret, String imsi, GetTokenDelegate delegate) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.imsi = imsi;
		this.delegate = delegate;
	}

	@Override
	protected String url() {
		return UrlConfig.getToken(clientId, clientSecret, imsi);
	}

	@Override
	protected void answer() {
		// The default of null, rather than optString's usual default, tells the delegate that no
		// token came back, as after any failed request.
		delegate.setResponse(code, data.optString("access_token", null));
	}
}
