/*
 * Signs in with Twitter. start launches the Twitter SDK's OAuthActivity by class name, and
 * onActivityResult reads the token and secret from its result. Both go as form parameters to
 * TwitterExchangeTask on a background thread. LongExpiryResponseParser then reads its answer on
 * the background executor, and LoginResultCallback runs on the UI thread with this handler and the
 * request.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.billing.google.ErrorType;
import app.net.task.LongExpiryResponseParser;
import app.net.task.TwitterExchangeTask;
import app.net.ApiClient;
import bolts.Task;

import java.util.HashMap;

/**
 * Twitter sign-in: Twitter's sign-in screen gives a token and secret, which TwitterExchangeTask
 * trades at the connect server; LongExpiryResponseParser reads the answer and LoginResultCallback
 * hands the result back through deliverResult.
 */
public class TwitterAuthHandler extends AuthHandler {

    public TwitterAuthHandler(Session loginManager) {
        super(loginManager);
    }

    /**
     * Static, so code that holds only the handler can still deliver through its Session.
     */
    public static void deliverResult(TwitterAuthHandler owner, Session.Result result) {
        owner.loginManager.deliver(result);
    }

    @Override
    public boolean start(Session.Request request) {
        request.host.startActivityForResult(new Intent().setClassName(request.host.getActivity(), "com.twitter.sdk.android.core.identity.OAuthActivity"), request.requestCode);
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Session.Request request) {
        if (requestCode != request.requestCode) {
            return false;
        }
        // A cancelled or empty result becomes USER_CANCELLED with no network call, as in
        // LineAuthHandler.exchange.
        String token = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("access_token") : null;
        if (TextUtils.isEmpty(token)) {
            deliverResult(this, Session.Result.fail(request, ErrorType.USER_CANCELLED.code));
            return true;
        }
        HashMap params = ApiClient.params("twitter_access_token", token, "client_id", request.clientId);
        // The secret is added to the two-entry map that params builds; if the extra is absent,
        // getStringExtra puts null.
        params.put("twitter_access_token_secret", data.getStringExtra("access_token_secret"));
        Task.callInBackground(new TwitterExchangeTask(params))
                .continueWith(new LongExpiryResponseParser(), Task.BACKGROUND_EXECUTOR)
                .continueWith(new LoginResultCallback(this, request), Task.UI_THREAD_EXECUTOR);
        return true;
    }
}
