/*
 * A Bolts continuation that turns the previous task's ApiRequest.Response into a
 * LongExpiryTokenResponse. A faulted or null result becomes IOException and a timed-out response
 * becomes TimeoutException. Both are rethrown unchecked, so the continuation's task faults. A
 * usable body is parsed, and the outcome is written to type instead of being thrown. Missing token
 * fields fall back to empty strings and a zero expiry.
 */
package app.net.task;

import android.text.TextUtils;

import app.auth.log.Logger;
import app.net.ApiRequest;
import app.net.model.LongExpiryTokenResponse;
import app.billing.google.ErrorType;
import bolts.Continuation;
import bolts.Task;
import d.e.a_2;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LongExpiryResponseParser implements Continuation<Object, Object> {

    private LongExpiryTokenResponse parseSurfaceAccessToken(String content) {
        LongExpiryTokenResponse response = new LongExpiryTokenResponse();
        JSONObject responseJson;
        try {
            responseJson = new JSONObject(content);
        } catch (JSONException je) {
            Logger.error(je);
            response.type = ErrorType.NETWORK_RESPONSE_PARSE_FAIL.code;
            return response;
        }

        // A missing "error" key gives an empty string and is treated as success; any nonempty
        // value takes the error branch.
        String msg = responseJson.optString("error");
        if (TextUtils.isEmpty(msg)) {
            response.type = ErrorType.SUCCESS.code;
            response.openId = responseJson.optString("open_id");
            response.accessToken = responseJson.optString("access_token");
            // optLong keeps the full long range of the expiry value and gives 0 when it is absent
            // or not numeric.
            response.expiryTime = responseJson.optLong("expiry_time");
            responseJson.optInt("platform");
            return response;
        }

        ErrorType errorType;
        // Only the exact strings error_user_ban and invalid_grant get their own types; any other
        // message becomes ACCESS_TOKEN_EXCHANGE_FAILED.
        if ("error_user_ban".equals(msg)) {
            errorType = ErrorType.ERROR_USER_BANNED;
        } else {
            if ("invalid_grant".equals(msg)) {
                // Only the invalid_grant case calls a_2.e(null) before setting its type.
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
            // A result that is not an ApiRequest.Response throws ClassCastException, which is
            // rethrown by the catch below.
            ApiRequest.Response result = (ApiRequest.Response) task.getResult();
            if (result.timedOut) {
                throw new TimeoutException();
            }
            return parseSurfaceAccessToken(result.body);
        } catch (Throwable throwable) {
            // sneakyThrow throws the original throwable itself, checked or not; this throw only
            // closes the path.
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
