/*
 * Signs in with LINE. start opens LINE's login intent under the request's code, and
 * onActivityResult takes the access token from the returned intent and passes it to exchange.
 * exchange is static and shared: GoogleAuthHandler calls it with its own path, parameter name and
 * source. Both providers therefore get the same server call, result parsing and error mapping.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.auth.log.Logger;
import app.auth.token.TokenData;
import app.billing.google.ErrorType;
import app.net.ApiClient;
import bolts.Task;

import com.linecorp.linesdk.auth.LineLoginApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LINE sign-in: LINE's sign-in screen gives an access token, which is exchanged at the connect
 * server for a token of source 8.
 */
public class LineAuthHandler extends AuthHandler {

    public LineAuthHandler(Session loginManager) {
        super(loginManager);
    }

    @Override
    public boolean start(Session.Request request) {
        request.host.startActivityForResult(LineLoginApi.getLoginIntent(request.host.getActivity(), request.clientId), request.requestCode);
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Session.Request request) {
        // Returning false leaves results with other request codes to whoever forwarded them.
        if (requestCode != request.requestCode) {
            return false;
        }
        // A result other than RESULT_OK, or a null intent, yields a null token, which exchange
        // reports as USER_CANCELLED.
        String token = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("access_token") : null;
        exchange(loginManager, request, "/oauth/token/line/exchange", "line_access_token", token, 8);
        return true;
    }

    /**
     * Exchanges a provider token in the background and delivers the result on the UI thread; no
     * token means the user backed out.
     */
    static void exchange(final Session session, final Session.Request request, String path, String param, String token, int source) {
        // An empty token is delivered at once on the caller's thread, with no network call.
        if (TextUtils.isEmpty(token)) {
            session.deliver(Session.Result.fail(request, ErrorType.USER_CANCELLED.code));
            return;
        }
        Task.callInBackground(() -> {
            JSONObject result = ApiClient.getInstance().post(Config.getBaseUrl() + path, ApiClient.params(param, token, "client_id", request.clientId));
            if (result == null) {
                return Session.Result.fail(request, ErrorType.NETWORK_EXCEPTION.code);
            }
            // A success also needs access_token and expiry_time. If either is missing, the
            // JSONException is logged and the answer falls through to the error mapping below.
            if (result.has("open_id")) {
                try {
                    TokenData tokenData = new TokenData(result.getString("access_token"), source);
                    tokenData.setExpiryTime(result.getInt("expiry_time"));
                    return Session.Result.success(request, tokenData, result.getString("open_id"));
                } catch (JSONException e) {
                    Logger.logError(e);
                }
            }
            String error = result.optString("error");
            if ("error_user_ban".equals(error)) {
                return Session.Result.fail(request, ErrorType.ERROR_USER_BANNED.code);
            }
            // Example: {"error":"invalid_grant"} gives ACCESS_TOKEN_INVALID_GRANT (9). Any other
            // or absent error gives ACCESS_TOKEN_EXCHANGE_FAILED (10), including an answer with
            // open_id that failed parsing.
            return Session.Result.fail(request, "invalid_grant".equals(error) ? ErrorType.ACCESS_TOKEN_INVALID_GRANT.code : ErrorType.ACCESS_TOKEN_EXCHANGE_FAILED.code);
        }).continueWith(task -> {
            // Any exception thrown inside the background block faults the task and is delivered as
            // UNKNOWN_ERROR.
            session.deliver(task.isFaulted() ? Session.Result.fail(request, ErrorType.UNKNOWN_ERROR.code) : task.getResult());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
