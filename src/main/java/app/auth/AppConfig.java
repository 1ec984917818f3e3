package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.auth.token.TokenData;
import app.billing.google.ErrorType;
import app.net.ApiClient;
import bolts.Task;

import com.auth.core.storage.TokenStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One login: its state (1 CREATED .. 7, see EnumLookups.getSessionStateName), platform (1 GARENA ..
 * 9 TWITTER), open id, token and token store, and the callbacks told of each result. The class also
 * holds the active session and the pending (bind) session.
 */
public class AppConfig {
    public interface AuthListener {
        void onLoginComplete(AppConfig session, Exception e);
    }

    public interface SessionCallback extends AuthListener {
    }

    public interface SignOutCallback {
        void onSignedOut();
    }

    public static volatile Context context;
    public static volatile AppConfig activeSession;
    public static volatile AppConfig pendingSession;

    public final String clientId;
    public final Integer appId;
    public final String appKey;
    public final String host;
    public final int environment;
    public final int loginMode;
    public final int platform;
    public String sessionKey;
    public String sessionExtra;
    public int state;
    public int errorCode;
    public String openId;
    public TokenData tokenData;
    public TokenStore tokenStore;
    public final List<AuthListener> callbacks = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Session session;

    /**
     * A saved token in the default store is restored at once, which leaves the session in state 3.
     */
    public AppConfig(Activity activity, String appId, String appKey, String host, int environment, int loginMode, int platform, String sessionKey) {
        this.clientId = appId;
        this.appId = appId != null && TextUtils.isDigitsOnly(appId) && !appId.isEmpty() ? Integer.valueOf(appId) : null;
        this.appKey = appKey;
        this.host = host;
        this.environment = environment;
        this.loginMode = loginMode;
        this.platform = platform;
        this.sessionKey = sessionKey;
        this.tokenStore = new TokenStore(activity != null ? activity : context, null);
        TokenData saved = tokenStore.loadToken();
        if (saved != null && !TextUtils.isEmpty(saved.accessToken)) {
            tokenData = saved;
            openId = saved.openId;
            state = 3;
        } else {
            state = 1;
        }
    }

    public static void initContext(Context ctx) {
        context = ctx;
    }

    public static AppConfig getActiveSession() {
        return activeSession;
    }

    public static void setSession(AppConfig session) {
        activeSession = session;
    }

    public static AppConfig getSession() {
        return pendingSession;
    }

    public String getOpenId() {
        return openId;
    }

    public static void startSession(Activity activity, boolean allowUi, AuthListener listener, LoginSession request, AppConfig session) {
        request.appConfig = session;
        session.callbacks.add(listener);
        session.state = 2;
        session.open(request);
    }

    /** Runs the platform's sign-in; the result comes back through onResult. */
    public void open(LoginSession request) {
        request.appConfig = this;
        request.appId = clientId;
        // A session that holds its platform's saved token has it inspected (and refreshed) instead
        // of signing in again; the request's listener hears the outcome.
        if (tokenData != null && tokenData.platform == platform) {
            AuthListener listener = request.listener;
            Task.callInBackground(() -> {
                new TokenInspector(this, listener).run();
                return null;
            });
            return;
        }
        Session.Request req = request.createRequest();
        req.clientId = clientId;
        req.appKey = appKey;
        session = new Session(this);
        session.start(req);
    }

    /**
     * Hands an activity result to the running sign-in: a guest bind's while one is opening (a
     * provider may answer on its own request code), else this session's.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AppConfig pending = pendingSession;
        Session running = pending != null && pending.state == 2 ? pending.session : session;
        if (running != null) {
            running.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Takes a sign-in's result: 3 with the token saved, 4 when cancelled, else 5 with the code. A
     * guest bind's (opened on the bind code) provider token is first bound to the guest's account at
     * the connect server; a refused bind ends in 7.
     */
    public void onResult(Session.Result result) {
        if (result.tokenData != null && loginMode == Config.portStatus) {
            final TokenData guest = tokenData;
            Task.callInBackground(() -> bindGuest(guest, result)).continueWith(task -> {
                Session.Result bound = task.getResult();
                if (bound.tokenData == null) {
                    errorCode = bound.errorCode;
                    state = 7;
                    notifyCallbacks();
                } else {
                    take(bound);
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
            return;
        }
        take(result);
    }

    private Session.Result bindGuest(TokenData guest, Session.Result result) {
        if (guest == null) {
            return Session.Result.fail(result.request, ErrorType.SESSION_NOT_INITIALIZED.code);
        }
        JSONObject bound = ApiClient.getInstance().request(Config.getBaseUrl() + "/game/guest/bind", null,
                ApiClient.params("access_token", guest.accessToken, "bind_token", result.tokenData.accessToken), true);
        if (bound == null) {
            return Session.Result.fail(result.request, ErrorType.NETWORK_EXCEPTION.code);
        }
        if (!bound.has("access_token")) {
            return Session.Result.fail(result.request, ErrorType.LOGIN_FAILED.code);
        }
        TokenData token = new TokenData(bound.optString("access_token"), result.tokenData.tokenType);
        token.refreshToken = bound.optString("refresh_token");
        token.setExpiryTime(bound.optInt("expiry_time"));
        return Session.Result.success(result.request, token, bound.optString("open_id"));
    }

    private void take(Session.Result result) {
        if (result.tokenData != null) {
            tokenData = result.tokenData;
            tokenData.openId = result.openId;
            tokenData.platform = platform;
            openId = result.openId;
            errorCode = ErrorType.SUCCESS.code;
            state = 3;
            tokenStore.saveToken(tokenData);
        } else if (result.errorCode == ErrorType.USER_CANCELLED.code) {
            state = 4;
        } else {
            errorCode = result.errorCode;
            state = 5;
        }
        notifyCallbacks();
    }

    private void notifyCallbacks() {
        for (AuthListener listener : new ArrayList<>(callbacks)) {
            listener.onLoginComplete(this, null);
        }
    }

    /** Closes this session and forgets its token. */
    public void close() {
        state = 4;
        tokenStore.clear();
    }

    public void clearSession() {
        close();
        if (activeSession == this) {
            activeSession = null;
        }
    }

    /** Signs out: the active session's token is revoked at the server and forgotten here. */
    public static void clearSession(SignOutCallback callback) {
        AppConfig active = activeSession;
        if (active != null) {
            Task.callInBackground(() -> {
                new RemoteLogout(active).run();
                return null;
            });
            active.clearSession();
        }
        if (context != null) {
            new TokenStore(context, null).clear();
        }
        if (callback != null) {
            callback.onSignedOut();
        }
    }

    public static void notifyListener(AppConfig outer, AuthListener listener, AppConfig session, Exception error) {
        session.handler.post(new FailureNotifier(outer, listener, session, error));
    }

    /**
     * Trades the refresh token for a new token; true when the session holds the new one, else the
     * session's error is REFRESH_TOKEN_FAILED.
     */
    public static boolean tryRefresh(AppConfig manager, AuthListener listener) {
        TokenData old = manager.tokenData;
        if (old == null || TextUtils.isEmpty(old.refreshToken)) {
            manager.errorCode = ErrorType.REFRESH_TOKEN_FAILED.code;
            return false;
        }
        JSONObject result = ApiClient.getInstance().request(Config.getBaseUrl() + "/oauth/token/refresh", null,
                ApiClient.params("refresh_token", old.refreshToken, "client_id", manager.clientId), true);
        if (result == null || !result.has("access_token")) {
            manager.errorCode = ErrorType.REFRESH_TOKEN_FAILED.code;
            return false;
        }
        TokenData fresh = new TokenData(result.optString("access_token"), old.tokenType);
        fresh.refreshToken = result.optString("refresh_token", old.refreshToken);
        fresh.openId = old.openId;
        fresh.platform = old.platform;
        fresh.setExpiryTime(result.optInt("expiry_time"));
        manager.tokenData = fresh;
        manager.state = 3;
        manager.tokenStore.saveToken(fresh);
        notifyListener(manager, listener, manager, null);
        return true;
    }
}
