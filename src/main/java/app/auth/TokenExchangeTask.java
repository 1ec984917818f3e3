/*
 * Exchanges a VK access token for the app's own token. It posts the token with the request's
 * client id to the exchange endpoint and maps the JSON reply to a Session.Result. Success needs
 * open_id, access_token and expiry_time; every other outcome becomes a failure with a code chosen
 * from the reply.
 */
package app.auth;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.log.Logger;
import app.net.ApiClient;
import app.auth.token.TokenData;
import app.billing.google.ErrorType;

public class TokenExchangeTask implements Callable<Session.Result> {
    public final String accessToken;
    public final Session.Request request;

    public TokenExchangeTask(VkAuthHandler handler, String accessToken, Session.Request req) {
        this.accessToken = accessToken;
        this.request = req;
    }

    @Override
    public Session.Result call() {
        // This default survives only when an open_id reply fails to parse, giving a failure with
        // UNKNOWN_ERROR.
        int errorCode = ErrorType.UNKNOWN_ERROR.code;
        HashMap params = ApiClient.params("vk_access_token", accessToken, "client_id", request.clientId);
        JSONObject result = ApiClient.getInstance().post(Config.getBaseUrl() + "/oauth/token/vk/exchange/v2", params);
        Session.Result ret = null;
        // A null reply from post is treated as a network failure.
        if (result == null) {
            errorCode = ErrorType.NETWORK_EXCEPTION.code;
        } else if (result.has("open_id")) {
            try {
                String openId = result.getString("open_id");
                String accessToken = result.getString("access_token");
                int expiryTime = result.getInt("expiry_time");
                TokenData tokenData = new TokenData(accessToken, 7);
                tokenData.setExpiryTime(expiryTime);
                ret = Session.Result.success(request, tokenData, openId);
            } catch (JSONException e) {
                Logger.logError(e);
            }
        } else {
            ErrorType errorType;
            // A missing or unrecognised error value ends in ACCESS_TOKEN_EXCHANGE_FAILED.
            String error = result.optString("error");
            if ("error_user_ban".equals(error)) {
                errorType = ErrorType.ERROR_USER_BANNED;
            } else if ("invalid_grant".equals(error)) {
                d.e.a_2.e(null);
                errorType = ErrorType.ACCESS_TOKEN_INVALID_GRANT;
            } else {
                errorType = ErrorType.ACCESS_TOKEN_EXCHANGE_FAILED;
            }
            errorCode = errorType.code;
        }
        // Every path that did not build a success result ends here as a failure carrying the
        // chosen code.
        if (ret == null) {
            ret = Session.Result.fail(request, errorCode);
        }
        return ret;
    }
}
