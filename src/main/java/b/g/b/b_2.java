package b.g.b;

import app.auth.Config;
import app.net.ApiClient;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The app's own bag of helpers.
 */
public final class b_2 {
    /**
     * Trades a Facebook access token for a connect token: the server's answer (open_id,
     * access_token, expiry_time, platform, or error), null when the server could not be reached.
     */
    public static JSONObject r(String fbToken, String redirectUri, String appId, String appKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put("facebook_access_token", fbToken);
        params.put("redirect_uri", redirectUri);
        params.put("client_id", appId);
        params.put("client_secret", appKey);
        return ApiClient.getInstance().post(Config.getBaseUrl() + "/oauth/token/facebook/exchange", params);
    }
}
