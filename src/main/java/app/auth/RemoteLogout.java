/*
 * Asks the server to end the current session by posting the access and refresh tokens to the
 * logout endpoint, doing nothing when token data or the access token is missing.
 */
package app.auth;

import android.text.TextUtils;

import app.net.ApiClient;
import app.auth.token.TokenData;

import java.util.HashMap;

public class RemoteLogout implements Runnable {
    public final AppConfig manager;

    public RemoteLogout(AppConfig manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void run() {
        TokenData tokenData = manager.tokenData;
        if (tokenData == null) return;

        String accessToken = tokenData.accessToken;
        if (TextUtils.isEmpty(accessToken)) return;

        HashMap<String, String> params = ApiClient.params("access_token", accessToken, "refresh_token", manager.tokenData.refreshToken);

        // The response is discarded, so a failed logout goes unreported.
        ApiClient.getInstance().post(Config.getBaseUrl() + "/oauth/logout", params);
    }
}
