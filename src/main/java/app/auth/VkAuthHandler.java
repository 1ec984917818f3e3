/*
 * Signs in with VK. start hands the activity to VkLoginHelper and never uses request.requestCode,
 * so onActivityResult matches a fixed code instead. A non-empty access token runs
 * TokenExchangeTask on a background thread. Its Result, or UNKNOWN_ERROR if the task throws, is
 * delivered on the UI thread.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.billing.google.ErrorType;
import app.vk.VkLoginHelper;
import bolts.Task;

/**
 * VK sign-in: VkLoginHelper starts VK's sign-in screen (request code 10485) and its access token
 * is exchanged at the connect server by TokenExchangeTask.
 */
public class VkAuthHandler extends AuthHandler {

    public VkAuthHandler(Session loginManager) {
        super(loginManager);
    }

    @Override
    public boolean start(Session.Request request) {
        Activity activity = request.host.getActivity();
        new VkLoginHelper(activity).startLogin(activity);
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, final Session.Request request) {
        if (requestCode != 10485) {
            return false;
        }
        // A result other than RESULT_OK, a null intent or an empty token is delivered as
        // USER_CANCELLED, with no exchange.
        String token = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("access_token") : null;
        if (TextUtils.isEmpty(token)) {
            loginManager.deliver(Session.Result.fail(request, ErrorType.USER_CANCELLED.code));
            return true;
        }
        Task.callInBackground(new TokenExchangeTask(this, token, request)).continueWith(task -> {
            loginManager.deliver(task.isFaulted() ? Session.Result.fail(request, ErrorType.UNKNOWN_ERROR.code) : task.getResult());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
        return true;
    }
}
