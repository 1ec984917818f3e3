/*
 * Runs as the last step of the WeChat code-exchange task chain. It turns the finished task into a
 * Session.Result and hands it to WeChatAuthHandler.deliverResult, which stores any token and
 * notifies the session.
 */
package app.auth;

import app.net.model.TokenResponse;
import app.auth.token.TokenData;
import app.billing.google.ErrorType;
import bolts.Continuation;
import bolts.Task;

public class AuthCodeCallback implements Continuation<Object, Object> {
    public final WeChatAuthHandler owner;
    public final Session.Request request;

    public AuthCodeCallback(WeChatAuthHandler owner, Session.Request req) {
        this.owner = owner;
        this.request = req;
    }

    @Override
    public Object then(Task<Object> task) {
        Session.Result result;
        // A fault, a cancellation, an unfinished task or a null result all collapse into
        // UNKNOWN_ERROR; the server's own code is used only when a response actually arrived.
        if (task.isFaulted() || task.isCancelled() || !task.isCompleted() || task.getResult() == null) {
            result = Session.Result.fail(request, ErrorType.UNKNOWN_ERROR.code);
        } else {
            TokenResponse response = (TokenResponse) task.getResult();
            if (response.type != ErrorType.SUCCESS.code) {
                result = Session.Result.fail(request, response.type);
            } else {
                TokenData tokenData = new TokenData(response.accessToken, 10);
                tokenData.setExpiryTime(response.expiryTime);
                result = Session.Result.success(request, tokenData, response.openId);
            }
        }
        WeChatAuthHandler.deliverResult(owner, result);
        return null;
    }
}
