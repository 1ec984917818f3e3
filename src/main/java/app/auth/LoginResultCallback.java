/*
 * Runs as the final step of the Twitter login task chain. It converts the task outcome into a
 * Session.Result and passes it to TwitterAuthHandler.deliverResult.
 */
package app.auth;

import app.net.model.LongExpiryTokenResponse;
import app.auth.token.TokenData;
import app.billing.google.ErrorType;
import bolts.Continuation;
import bolts.Task;

public class LoginResultCallback implements Continuation<Object, Object> {
    public final TwitterAuthHandler owner;
    public final Session.Request request;

    public LoginResultCallback(TwitterAuthHandler owner, Session.Request req) {
        this.owner = owner;
        this.request = req;
    }

    @Override
    public Object then(Task<Object> task) {
        Session.Result result;
        // A faulted, cancelled, unfinished or empty task is reported as UNKNOWN_ERROR; only a real
        // response's type code decides between failure and success.
        if (task.isFaulted() || task.isCancelled() || !task.isCompleted() || task.getResult() == null) {
            result = Session.Result.fail(request, ErrorType.UNKNOWN_ERROR.code);
        } else {
            LongExpiryTokenResponse response = (LongExpiryTokenResponse) task.getResult();
            if (response.type != ErrorType.SUCCESS.code) {
                result = Session.Result.fail(request, response.type);
            } else {
                TokenData tokenData = new TokenData(response.accessToken, 11);
                // The expiry is cast to int, so a value outside the int range would not come
                // through unchanged.
                tokenData.setExpiryTime((int) response.expiryTime);
                result = Session.Result.success(request, tokenData, response.openId);
            }
        }
        TwitterAuthHandler.deliverResult(owner, result);
        return null;
    }
}
