/*
 * Drives a Facebook sign-in and turns its outcome into a Session.Result. The constructor puts a
 * per-instance callback into callbackManager. start() either goes straight to exchangeToken or
 * builds and logs a login request and launches FacebookActivity for a result. onActivityResult
 * routes the activity's answer by request code to that callback or to one in the static map of
 * d.e.k0.d_2. A success runs TokenExchangeTask off the main thread, whose Result reaches
 * complete(). Cancels and errors are delivered with an ErrorType code.
 */
package app.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookActivity;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.login.auth.exception.AuthorizationException;
import app.auth.log.Logger;
import app.auth.token.TokenData;
import app.billing.google.ErrorType;

/**
 * Runs a Facebook login and then trades the Facebook token for a session result. Every path ends
 * in loginManager.deliver, either directly or through complete().
 */
public class FacebookLoginMethodHandler extends AuthHandler{

    /**
     * Per-instance callbacks keyed by request code in its b map; onActivityResult looks here
     * before the static map.
     */
    public final d.e.e_2 callbackManager = new d.e.k0.d_2();

    public FacebookLoginMethodHandler(Session parent) {
        super(parent);
        Activity activity = parent.getActivityHost().getActivity();
        d.e.l0.v fbLoginManager = d.e.l0.v.a();
        // The three outcomes: success starts the token exchange, cancel delivers USER_CANCELLED,
        // and an error is mapped to a code by failLogin.
        d.e.g_2<d.e.l0.x> callback = new d.e.g_2<d.e.l0.x>() {
            @Override
            public void onSuccess(d.e.l0.x result) {
                // The result object is not read; exchangeToken fetches its own value from
                // d.e.a_2.b().
                exchangeToken();
            }

            @Override
            public void onCancel() {
                Logger.info("FB login cancelled");
                // Delivered directly rather than through complete(), so nothing is written to the
                // token store.
                final Session.Result result = Session.Result.fail(loginManager.request, ErrorType.USER_CANCELLED.code);
                loginManager.deliver(result);
            }

            @Override
            public void onError(d.e.i exception) {
                failLogin(FacebookLoginMethodHandler.this, exception, activity);
            }
        };
        // Register the login callback under the login request code
        int requestCode = b.o.b.d_2.i(1);
        d.e.l0.s loginCallback = new d.e.l0.s(fbLoginManager, callback);
        d.e.k0.b0.c(loginCallback, "callback");
        ((d.e.k0.d_2) callbackManager).b.put(requestCode, loginCallback);
    }

    /**
     * Maps the exception to a code: an AuthorizationException with message "user_cancelled" in any
     * case gives USER_CANCELLED, any other AuthorizationException gives LOGIN_FAILED (including
     * one with a null message), and every other exception gives UNKNOWN_ERROR.
     */
    public static void failLogin(FacebookLoginMethodHandler facebookLogin, Exception e, Activity activity) {
        Logger.error("FB login failed, exception: ", e.getLocalizedMessage());

        int error = ErrorType.UNKNOWN_ERROR.code;
        if (e instanceof AuthorizationException) {

            if ("user_cancelled".equalsIgnoreCase(e.getMessage())) {
                error = ErrorType.USER_CANCELLED.code;
            }
            else {
                error = ErrorType.LOGIN_FAILED.code;
            }
        }
        final Session.Result result = Session.Result.fail(facebookLogin.loginManager.request, error);
        facebookLogin.loginManager.deliver(result);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Session.Request request) {
        // Returns true on every path; a request code found in neither map is dropped with nothing
        // delivered.
        if (callbackManager != null) {
            d.e.k0.d_2.a_2 callback = ((d.e.k0.d_2) callbackManager).b.get(requestCode);
            if (callback != null) {
                callback.a(resultCode, data);
            } else {
                // Fall back to the statically registered callbacks
                Integer key = requestCode;
                d.e.k0.d_2.a_2 staticCallback;
                // Read under the same class lock that start() holds when writing the static map.
                synchronized (d.e.k0.d_2.class) {
                    staticCallback = d.e.k0.d_2.a.get(key);
                }
                if (staticCallback != null) {
                    staticCallback.a(resultCode, data);
                }
            }
        }
        else {
            // Goes through complete(), but a failed result has no tokenData, so only delivery
            // happens.
            final Session.Result result = Session.Result.fail(request, ErrorType.SESSION_NOT_INITIALIZED.code);
            complete(result);
        }

        return true;
    }

    @Override
    public boolean start(Session.Request request) {
        boolean started = false;
        Logger.debug("start FB Auth");
         // A null request is refused before any login state or callback is touched.
         if (request == null) {
            return false;
        }

        d.e.a_2 token = d.e.a_2.b();
        // When d.e.a_2.b() gives a value whose d() is false, the UI login is skipped and the
        // exchange runs at once.
        if (token != null && !token.d()) {
            exchangeToken();
            return true;
        }

        Activity activity = loginManager.getActivityHost().getActivity();
        d.e.l0.v fbLoginManager = d.e.l0.v.a();
        Collection<String> permissions = Arrays.asList("public_profile", "user_friends", "email");
        if (permissions != null) {
            for (String permission : permissions) {
                // A d.e.i thrown here is not caught in start(), so it reaches start()'s caller and
                // nothing is delivered.
                if (d.e.l0.v.b(permission)) {
                    String message = String.format("Cannot pass a publish or manage permission (%s) to a request for read authorization",
                            permission);
                    throw new d.e.i(message);
                }
            }
        }

        // Copied into a set, so repeated permissions collapse, and wrapped so later code cannot
        // change it.
        Set<String> reqPermissions = Collections.unmodifiableSet(permissions != null ? new HashSet<>(permissions) : new HashSet<>());
        d.e.l0.c_2 defaultAudience = d.e.l0.c_2.FRIENDS;
        d.e.k0.b0.e();
        String applicationId = d.e.m.c;
        // A fresh random id for each attempt.
        String authId = UUID.randomUUID().toString();
        d.e.l0.o.d_2 loginRequest = new d.e.l0.o.d_2(
                    1,
                    reqPermissions,
                    defaultAudience,
                    "rerequest",
                    applicationId,
                    authId);


        // This field is what the start event logs as isReauthorize.
        loginRequest.g = d.e.a_2.c();

        d.e.k0.b0.c(activity, "activity");
        d.e.l0.r loginLogger = d.e.h0.a_2.a(activity);
        // Logging is best effort: any Throwable inside is handed to d.e.k0.f0.i.a_2.a and the
        // login still proceeds.
        if (loginLogger != null && !d.e.k0.f0.i.a_2.b(loginLogger)) {
            try {
                final Bundle loggerRequest = d.e.l0.r.b(loginRequest.f);
                try {
                    // A JSONException only drops the extras string; the bundle from d.e.l0.r.b is
                    // still logged.
                    JSONObject extras = new JSONObject();
                    extras.put("login_behavior", "NATIVE_WITH_FALLBACK");
                    extras.put("request_code", d.e.l0.o.i());
                    extras.put("permissions", TextUtils.join(",", loginRequest.c));
                    extras.put("default_audience", loginRequest.d_4.toString());
                    extras.put("isReauthorize", loginRequest.g);
                    String facebookVersion = loginLogger.d_4;
                    if (facebookVersion != null) {
                        extras.put("facebookVersion", facebookVersion);
                    }
                    loggerRequest.putString("6_extras", extras.toString());
                } catch (JSONException e) {
                    // Ignore
                }
                d.e.f0.t eventsLogger = loginLogger.b;
                // The start event is sent only when d.e.e0.c() is true.
                if (d.e.e0.c()) {
                    eventsLogger.a.f("fb_mobile_login_start", null, loggerRequest);
                }
            }
            catch (Throwable e) {
                d.e.k0.f0.i.a_2.a(e, loginLogger);
            }
        }

        // Register the static login callback once per request code
        int requestCode = b.o.b.d_2.i(1);
        d.e.l0.u loginCallback = new d.e.l0.u(fbLoginManager);
        synchronized (d.e.k0.d_2.class) {
            d.e.k0.b0.c(loginCallback, "callback");
            // The first callback stored for a key stays; later calls to start() do not replace it.
            if (!d.e.k0.d_2.a.containsKey(requestCode)) {
                d.e.k0.d_2.a.put(requestCode, loginCallback);
            }
        }

        Intent intent = new Intent();
        d.e.k0.b0.e();
        // An explicit target inside the package of d.e.m.i, so no other app can receive the login
        // request.
        intent.setClass(d.e.m.i, FacebookActivity.class);
        intent.setAction(b.o.b.d_2.o(loginRequest.b_4));

        Bundle loginBundle = new Bundle();
        loginBundle.putParcelable("request", loginRequest);
        intent.putExtra("com.facebook.LoginFragment:Request", loginBundle);

        d.e.k0.b0.e();
        // If nothing resolves the intent, startActivityForResult is skipped and started stays
        // false; the same request code is also the one logged as request_code.
        if (d.e.m.i.getPackageManager().resolveActivity(intent, 0) != null) {
            try {
                activity.startActivityForResult(intent, d.e.l0.o.i());
                started = true;
            } catch (ActivityNotFoundException e) {
                // Reported as a failed start below
            }
        }

        // The error is passed to fbLoginManager, and false makes the session report the failed login.
        if (!started) {
            d.e.i exception = new d.e.i(
                    "Log in attempt failed: FacebookActivity could not be started." +
                            " Please make sure you added FacebookActivity to the AndroidManifest.");
            fbLoginManager.c(activity, d.e.l0.o.e_2.b_2.ERROR, null,
                    exception, false, loginRequest);
            return false;
        }

        return true;
    }

    public final void complete(Session.Result result) {
        // Only a result that carries a token is cached in the store of the session that runs this
        // sign-in (a guest bind's is the bind store). Failures go straight to the session.
        if (result != null && result.tokenData != null) {
            AppConfig loginSessionManager = loginManager.appConfig;
            if (loginSessionManager != null) {
                loginSessionManager.tokenStore.saveToken(result.tokenData);
            }
        }

        // A null result is passed on to deliver unchanged, since the save step is skipped for it.
        loginManager.deliver(result);
    }

    public final void exchangeToken() {
        Logger.info("Starting Token Exchange for Facebook");

        final d.e.a_2 token = d.e.a_2.b();
        // Without a value there is nothing to exchange, so the failure is delivered and no task is
        // started.
        if (token == null) {
            final Session.Result result = Session.Result.fail(loginManager.request, ErrorType.SESSION_NOT_INITIALIZED.code);
            loginManager.deliver(result);
            return;
        }

        TokenExchangeTask tokenExchangeTask = new TokenExchangeTask();
        // The single argument becomes tokens[0] in doInBackground.
        tokenExchangeTask.execute(token.j);
    }

    /**
     * An inner class so it can read loginManager and call complete(); doInBackground runs on a
     * worker thread and onPostExecute on the main thread.
     */
    public class TokenExchangeTask extends AsyncTask<String, Void, Session.Result> {

        @Override
        public Session.Result doInBackground(String... tokens) {
            final String fbToken = tokens[0];
            JSONObject result = null;
            Session.Result exchangeResult = null;
            int error = ErrorType.UNKNOWN_ERROR.code;
            final Session.Request request = loginManager.request;
            result = b.g.b.b_2.r(fbToken, "gop" + request.appId + "://auth/", request.appId, request.appKey);
            Logger.debug("FB login exchange token, result: ", result == null ? null : result.optString("error"));

            // No response at all is reported as a network failure.
            if (result == null) {
                error = ErrorType.NETWORK_EXCEPTION.code;

            }
            else if (result.has("open_id")) {
                try {
                    String openId = result.getString("open_id");
                    String accessToken = result.getString("access_token");
                    int expiryTime = result.getInt("expiry_time");
                    // optInt returns 0 for a missing "platform", so the token keeps whatever
                    // platform the constructor set unless the response says 1.
                    TokenData token = new TokenData(accessToken, 4);
                    if (result.optInt("platform") == 1) {
                        token.platform = 1;
                    }
                    token.setExpiryTime(expiryTime);
                    exchangeResult = Session.Result.success(request, token, openId);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
            else {
                String errorString = result.optString("error");
                if ("error_user_ban".equals(errorString)) {
                    error = ErrorType.ERROR_USER_BANNED.code;
                }
                else if ("invalid_grant".equals(errorString)) {
                    // Null is passed to d.e.a_2.e before the code is set, so a later d.e.a_2.b()
                    // in this class reads whatever that call leaves.
                    d.e.a_2.e(null);
                    error = ErrorType.ACCESS_TOKEN_INVALID_GRANT.code;
                }
                else {
                    error = ErrorType.ACCESS_TOKEN_EXCHANGE_FAILED.code;
                }
            }

            // The single point where every failing branch becomes a failed Result, using whichever
            // code that branch set.
            if (exchangeResult == null) {
                exchangeResult = Session.Result.fail(request, error);
            }

            return exchangeResult;
        }

        @Override
        public void onPostExecute(final Session.Result result) {
            // Runs on the main thread, so the token save and delivery in complete() happen there.
            complete(result);
        }
    }
}
