/*
 * Checks the stored token with the server and records the outcome in the configuration's state and
 * error code before notifying the listener. A token expiring within two days is refreshed first,
 * and a successful refresh skips the inspection. A successful refresh after an invalid_grant reply
 * also returns without the final notification. Every failure path sets state 5, while a matching
 * open id sets state 3.
 */
package app.auth;

import java.util.HashMap;

import app.net.ApiClient;
import app.auth.log.Logger;
import app.billing.google.ErrorType;
import app.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInspector implements Runnable {
    public final AppConfig.AuthListener listener;
    public final AppConfig manager;

    public TokenInspector(AppConfig manager, AppConfig.AuthListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        // delta is the number of seconds left before expiry. An expiry 3600 seconds away is under
        // 172800, so a refresh is tried first. An expiry 259200 seconds away instead logs 72
        // hours.
        int delta = manager.tokenData.getExpireTime() - TimeUtils.currentTimeSeconds();
        boolean refreshed = false;
        if (delta < 2 * 24 * 3600) {
            if (AppConfig.tryRefresh(manager, listener)) {
                Logger.info("refresh token ok - no need for inspection");
                return;
            }
        } else {
            Logger.info("%d hours until the token expires", delta / 3600);
        }

        String accessToken = manager.tokenData.accessToken;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        JSONObject result = ApiClient.getInstance().post(Config.getBaseUrl() + "/oauth/token/inspect", params);
        if (null == result) {
            manager.state = 5;
            manager.errorCode = ErrorType.NETWORK_EXCEPTION.code;
        } else if (result.has("error")) {
            try {
                String error = result.getString("error");
                Logger.info("inspection error %s", error);
                if ("invalid_grant".equals(error)) {
                    refreshed = AppConfig.tryRefresh(manager, listener);
                } else if ("error_token_session".equals(error)) {
                    // Clears the globally active session, which need not be this manager.
                    AppConfig current = AppConfig.activeSession;
                    if (current != null) {
                        current.clearSession();
                    }
                }
            } catch (JSONException e) {
                Logger.logError(e);
            }
            // A successful refresh returns here without notifying. Otherwise state 5 is set, even
            // when the error string could not be read.
            if (refreshed) return;
            manager.state = 5;
        } else if (result.has("platform") && result.has("open_id")) {
            // the token must belong to the open id of this session
            try {
                // A mismatched open id fails the login. A match stores the server's expiry time
                // and the verification time, then persists the token.
                if (!manager.tokenData.openId.equals(result.getString("open_id"))) {
                    manager.errorCode = ErrorType.LOGIN_FAILED.code;
                    manager.state = 5;
                } else {
                    manager.state = 3;
                    manager.tokenData.setExpiryTime(result.optInt("expiry_time"));
                    manager.tokenData.setVerifiedAt(TimeUtils.currentTimeSeconds());

                    manager.tokenStore.saveToken(manager.tokenData);
                }
                Logger.info("verify the open id %s %s", manager.tokenData.openId, result.getString("open_id"));
            } catch (JSONException e) {
                Logger.logError(e);
            }
        }
        AppConfig.notifyListener(manager, listener, manager, null);
    }
}
