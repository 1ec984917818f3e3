/*
 * A Bolts continuation that turns the previous task's ApiRequest.Response into a TokenResponse.
 * then throws IOException for a faulted or empty task and TimeoutException for a timed-out
 * response. These are rethrown unchecked, so the continuation's own task faults. Otherwise the
 * body goes to parseSurfaceAccessToken. That method reports its outcome in type instead of
 * throwing: a parse failure, a ban, an invalid grant, another exchange failure, or success with
 * the token fields copied.
 */
package app.net.task;

import android.text.TextUtils;

import app.auth.log.Logger;
import app.net.ApiRequest;
import app.net.model.TokenResponse;
import app.billing.google.ErrorType;
import bolts.Continuation;
import bolts.Task;
import d.e.a_2;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExchangeResponseParser implements Continuation<Object, Object> {

    private TokenResponse parseSurfaceAccessToken(String content) {
        TokenResponse response = new TokenResponse();
        JSONObject responseJson;
        try {
            responseJson = new JSONObject(content);
        } catch (JSONException je) {
            Logger.error(je);
            response.type = ErrorType.NETWORK_RESPONSE_PARSE_FAIL.code;
            return response;
        }

        // optString returns an empty string when the key is absent, so a body with no "error"
        // field counts as success.
        String msg = responseJson.optString("error");
        if (TextUtils.isEmpty(msg)) {
            response.type = ErrorType.SUCCESS.code;
            response.openId = responseJson.optString("open_id");
            response.accessToken = responseJson.optString("access_token");
            // optInt yields 0 when expiry_time is missing or not numeric.
            response.expiryTime = responseJson.optInt("expiry_time");
            responseJson.optInt("platform");
            return response;
        }

        ErrorType errorType;
        if ("error_user_ban".equals(msg)) {
            errorType = ErrorType.ERROR_USER_BANNED;
        } else {
            if ("invalid_grant".equals(msg)) {
                // a_2.e(null) is called only on an invalid_grant error, before the type is set.
                a_2.e(null);
                errorType = ErrorType.ACCESS_TOKEN_INVALID_GRANT;
            } else {
                errorType = ErrorType.ACCESS_TOKEN_EXCHANGE_FAILED;
            }
        }

        response.type = errorType.code;
        return response;
    }


    @Override
    public Object then(Task<Object> task) {
        try {
            if (task.isFaulted() || null == task.getResult()) {
                throw new IOException();
            }
            // A result of any other class throws ClassCastException, which the catch below
            // rethrows.
            ApiRequest.Response result = (ApiRequest.Response) task.getResult();
            if (result.timedOut) {
                throw new TimeoutException();
            }
            return parseSurfaceAccessToken(result.body);
        } catch (Throwable throwable) {
            // sneakyThrow always throws, so this throw is never reached and only ends the method's
            // paths.
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
