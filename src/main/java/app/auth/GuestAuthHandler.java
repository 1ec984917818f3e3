/*
 * Signs in as a guest without showing any sign-in screen. start runs grant on a background thread
 * and delivers its Result on the UI thread, and any exception thrown in grant becomes
 * UNKNOWN_ERROR. grant reads the stored uid and password from AccountStore. If either is missing,
 * it registers a new guest with a random UUID password and saves the pair. It then asks for a
 * token grant and builds a TokenData of source 6 from the answer.
 */
package app.auth;

import android.text.TextUtils;

import app.auth.token.TokenData;
import app.billing.google.ErrorType;
import app.garena.sdk.storage.AccountStore;
import app.net.task.GuestRegisterTask;
import app.net.task.TokenGrantTask;
import bolts.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Guest sign-in: the guest account that AccountStore keeps (registered at the connect server on
 * first use) is granted a token.
 */
public class GuestAuthHandler extends AuthHandler {

    public GuestAuthHandler(Session loginManager) {
        super(loginManager);
    }

    @Override
    public boolean start(final Session.Request request) {
        // start returns true unconditionally, so Session never reports LOGIN_FAILED for this
        // handler; every outcome, success or failure, arrives later through deliver.
        Task.callInBackground(() -> grant(request)).continueWith(task -> {
            loginManager.deliver(task.isFaulted() ? Session.Result.fail(request, ErrorType.UNKNOWN_ERROR.code) : task.getResult());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
        return true;
    }

    private Session.Result grant(Session.Request request) {
        AccountStore store = AccountStore.getInstance();
        Map<String, String> account = store.getAllData();
        String uid = account.get(store.getUidKey());
        String password = account.get(store.getPasswordKey());
        // A one-slot array, because the lambda callbacks can only assign through an effectively
        // final reference. The same slot holds the register answer and then the grant answer. A
        // null slot after call() is read as NETWORK_EXCEPTION.
        final JSONObject[] response = new JSONObject[1];
        // Registration runs only when uid or password is empty; a stored pair goes straight to the
        // grant.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(password)) {
            password = UUID.randomUUID().toString();
            new GuestRegisterTask(new Credentials(password, request.clientId, loginManager.appConfig.platform), json -> response[0] = json).call();
            if (response[0] == null) {
                return Session.Result.fail(request, ErrorType.NETWORK_EXCEPTION.code);
            }
            uid = response[0].optString("uid");
            if (TextUtils.isEmpty(uid)) {
                return Session.Result.fail(request, ErrorType.LOGIN_FAILED.code);
            }
            Map<String, String> registered = new HashMap<>();
            registered.put(store.getUidKey(), uid);
            registered.put(store.getPasswordKey(), password);
            // The new pair is saved before the grant is requested, so a failed grant leaves this
            // guest stored and the next attempt reuses it instead of registering again.
            store.saveAll(registered);
        }
        // Long.parseLong throws on a non-numeric uid; that exception faults the background task,
        // and start then delivers UNKNOWN_ERROR.
        new TokenGrantTask(Long.parseLong(uid), password, 2, request.clientId, json -> response[0] = json).call();
        JSONObject grant = response[0];
        if (grant == null) {
            return Session.Result.fail(request, ErrorType.NETWORK_EXCEPTION.code);
        }
        if (!grant.has("access_token")) {
            return Session.Result.fail(request, ErrorType.LOGIN_FAILED.code);
        }
        TokenData tokenData = new TokenData(grant.optString("access_token"), 6);
        tokenData.refreshToken = grant.optString("refresh_token");
        tokenData.setExpiryTime(grant.optInt("expiry_time"));
        return Session.Result.success(request, tokenData, grant.optString("open_id"));
    }
}
