/*
 * Connects the game's Unity code to an account SDK. Static methods start login, guest binding,
 * bind commit or revert, auto-login and logout, and report outcomes to Unity as pipe-separated
 * strings sent to the AppMain object. init must run first, since each flow reads the activity it
 * stores along with the app id and host list it sets. login and guestBind open a session, wrap a
 * private result handler in a ForceSessionCallback and start the session. Activity results return
 * through onAndroidEventActivityResult, which sends payment results to PaymentManager listeners
 * and everything else to the bind session or the active session, chosen by request code.
 */
package com.sylenix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import support.common.util.PlayServicesUtil;
import app.enums.EnumLookups;

import com.unity3d.player.UnityPlayer;

import app.auth.AppConfig;
import app.auth.LoginSession;
import app.auth.Config;
import app.auth.ForceSessionCallback;
import com.auth.core.GoogleClients;
import com.auth.core.LogoutTask;
import app.auth.SessionHolder;
import app.auth.SignOutListener;
import app.auth.LoginClient;
import app.auth.token.TokenData;
import app.auth.log.Logger;
import app.auth.CacheWiper;
import com.auth.core.storage.SessionStorage;
import com.auth.core.storage.TokenStore;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import app.billing.google.ErrorType;
import app.billing.google.PaymentManager;
import app.payment.error.PaymentException;
import app.payment.model.PaymentStatus;
import com.pay.client.core.thread.UiThreadHandler;
import app.config.DebugFlags;
import com.social.sdk.VkSessionState;

import java.util.List;

public final class GarenaSdkUtil {
    private static final String TAG = "SuperFight:GarenaSdkUtil";

    /**
     * Captured by init and read by every flow. While it is null, login finds no network and takes
     * its failure path.
     */
    private static Activity _activity;

    /**
     * Stores the activity and initializes the session holder with it, then sets the app id,
     * environment mode, request hosts and debug flags. MainActivityEventDispatcher.onCreate calls
     * it at startup.
     */
    public static void init(Activity inActivity) {
        Log.i(TAG, "init");

        _activity = inActivity;

        // Initialize Session
        SessionHolder.initialize(inActivity);

        // Set Game Config
        SessionHolder.appId = "YOUR_APP_ID";
        Config.envMode = 2; // Environment Mode
        List<String> hosts = Config.hosts;
        // The shared host list is cleared before the nine endpoint URLs are appended, so a
        // repeated init leaves nine entries rather than duplicates.
        hosts.clear();
        hosts.add(Config.getBaseUrl() + "/oauth/token");
        hosts.add(Config.getBaseUrl() + "/oauth/token/refresh");
        hosts.add(Config.getBaseUrl() + "/oauth/token/inspect");
        hosts.add(Config.getBaseUrl() + "/oauth/user/info/get");
        hosts.add(Config.getBaseUrl() + "/oauth/user/friends/get/v2");
        hosts.add(Config.getBaseUrl() + "/oauth/user/friends/inapp/get/v2");
        hosts.add(Config.getBaseUrl() + "/oauth/user/friends/info/get/v2");
        hosts.add(Config.getBaseUrl() + "/game/user/request/send");
        hosts.add(Config.getBaseUrl() + "/game/guest/bind");

        DebugFlags.verboseLogging = true;
        DebugFlags.strictMode = true;
        Config.debugMode = false;
    }

    /**
     * Maps the Unity platform code to a port and an SDK login type, opens a session for it, then
     * starts the login with onLoginResult as the result handler. Without a network it reports
     * failure at once instead.
     */
    public static void login(int platformType) {
        Log.i(TAG, String.format("login: platform=[%d]", platformType));

        // The previous session is cleared under the AppConfig class lock, the same lock that
        // guards pendingSession writes and guestBindRevert.
        synchronized (AppConfig.class) {
            AppConfig.clearSession(null);
        }

        Activity activity = _activity;
        // Platforms 1 and 4 keep the login port, and every other supported code swaps in its own
        // port. For example, platform 11 gives portShare with login type 9. Unlisted codes such as
        // 2 or 7 log an error and return without sending any Unity message.
        int portType = Config.portLogin;
        int loginType;

        switch (platformType) {
            case 1: {
                loginType = 1;
            }
            break;

            case 8: {
                portType = Config.portProfile;
                loginType = 6;
            }
            break;

            case 3: {
                portType = Config.portPay;
                loginType = 2;
            }
            break;


            case 11: {
                portType = Config.portShare;
                loginType = 9;
            }
            break;

            case 5: {
                portType = Config.portAccount;
                loginType = 4;
            }
            break;

            case 6: {
                portType = Config.portSocial;
                loginType = 5;
            }
            break;

            case 4: {
                loginType = 3;
            }
            break;

            default: {
                Log.e(TAG, "login: platform not supported");
                return;
            }
        }

        // Open Session
        AppConfig login_session = new AppConfig(
            activity,
            "YOUR_APP_ID",
            "YOUR_APP_KEY",
            null,
            3,
            portType,
            loginType,
            null
        );
        // The start request built below uses portLogin as its request code, whatever port was
        // chosen above.
        SessionHolder.openSession(login_session);

        // Open Login Session
        Activity login_activity = _activity;
        // The handler is wrapped with the flag set to true. guestBind builds the same wrapper with
        // false.
        AppConfig.SessionCallback callback = GarenaSdkUtil::onLoginResult;
        SessionHolder.currentActivity = login_activity;
        PlayServicesUtil.checkNotNull(callback, "Session Callback to be wrapped cannot be null");
        PlayServicesUtil.checkNotNull(callback, "Session Callback to be wrapped cannot be null");
        ForceSessionCallback session_callback = new ForceSessionCallback(callback, true);

        // The network counts as connected only when an activity exists and its active network
        // reports connected. A null activity, a missing service or no active network all lead to
        // the failure path.
        boolean connected = false;
        if (login_activity != null) {
            ConnectivityManager connectivity = (ConnectivityManager) login_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo network_info = connectivity.getActiveNetworkInfo();
                if (network_info != null && network_info.isConnected()) {
                    connected = true;
                }
            }
        }

        // Offline, the active session gets state 5 and the network error code and is handed
        // straight to the wrapper. onLoginResult has no case for 5, so its default branch covers
        // it with failed|<native platform>. If no session is active, nothing reaches Unity.
        if (!connected) {
            // No network: report the active session as failed
            AppConfig session = AppConfig.getActiveSession();
            if (session != null) {
                session.state = 5;
                session.errorCode = ErrorType.NETWORK_EXCEPTION.code;
                session_callback.onLoginComplete(session, null);
            }
        }
        else {
            Activity session_activity = SessionHolder.currentActivity;
            LoginSession request = new LoginSession(session_activity, session_callback, Config.portLogin, false, "");
            AppConfig session = AppConfig.getActiveSession();
            // When no session is active, a blank fallback on the login port with login type 1 is
            // registered first, so startSession always receives a session.
            if (session == null) {
                session = new AppConfig(session_activity, null, null, null, 0, Config.portLogin, 1, null);
                AppConfig.setSession(session);
            }
            AppConfig.startSession(session_activity, true, session_callback, request, session);
            AppConfig.getActiveSession();
        }
    }

    /**
     * Only clears the session under the lock. Unlike guestBindRevert, it does no social or Google
     * sign-out and sends no Unity message.
     */
    public static void logout() {
        Log.i(TAG, "logout");

        synchronized (AppConfig.class) {
            AppConfig.clearSession(null);
        }
    }

    /**
     * Uses the same platform table as login, minus platform 4, and every platform gets portStatus
     * as its flow type. portStatus is also the request code that onAndroidEventActivityResult
     * routes to the bind session.
     */
    public static void guestBind(int platformType) {
        Log.i(TAG, String.format("guest_bind: platform=[%d]", platformType));

        Activity activity = _activity;
        // 取得數值
        Config.portLogin.intValue();
        final int flowType = Config.portStatus;
        int loginType;

        switch (platformType) {
            case 1: {
                loginType = 1;
            }
            break;

            case 8: {
                loginType = 6;
            }
            break;

            case 3: {
                loginType = 2;
            }
            break;


            case 11: {
                loginType = 9;
            }
            break;

            case 5: {
                loginType = 4;
            }
            break;

            case 6: {
                loginType = 5;
            }
            break;

            default: {
                Log.e(TAG, "guest_bind: platform not supported");
                return;
            }
        }

        // 組合遊戲平台呼叫登入Session所需認證資訊
        AppConfig open_session_args = new AppConfig(
            activity,
            "YOUR_APP_ID",
            "YOUR_APP_KEY",
            null,
            3,
            flowType,
            loginType,
            null
        );

        // The social SDK state is initialized only for an app id other than -1. guestBindRevert
        // applies the same test before logging out.
        Context app_context = AppConfig.context;
        int vk_app_id = PlayServicesUtil.getVkAppId(app_context);
        if (vk_app_id != -1) {
            VkSessionState.initialize(app_context, vk_app_id, null);
        }
        synchronized (AppConfig.class) {
            // The arguments built above become the pending session. The fallback branch below may
            // overwrite them.
            AppConfig.pendingSession = open_session_args;
        }
        // Session storage is created and loaded only when the holder has none yet.
        if (SessionHolder.sessionStorage == null) {
            SessionHolder.sessionStorage = new SessionStorage(AppConfig.context);
            SessionHolder.sessionStorage.load();
        }

        // 開啟遊戲平台帳號登入Session
        Activity bind_activity = _activity;
        AppConfig.SessionCallback callback = GarenaSdkUtil::onGuestBindResult;
        SessionHolder.currentActivity = bind_activity;
        PlayServicesUtil.checkNotNull(callback, "Session Callback to be wrapped cannot be null");
        PlayServicesUtil.checkNotNull(callback, "Session Callback to be wrapped cannot be null");
        ForceSessionCallback session_callback = new ForceSessionCallback(callback, false);
        Activity session_activity = SessionHolder.currentActivity;
        LoginSession request = new LoginSession(session_activity, session_callback, Config.portStatus, false, "");

        // The bind session keeps its token in a separate store until committed
        AppConfig bind_session = AppConfig.getSession();
        // autoLogin reads the unnamed store, so a bind that is never committed leaves what
        // autoLogin restores unchanged.
        if (bind_session != null) {
            bind_session.tokenStore = new TokenStore(session_activity, "com.ixtefen.msdk.bind_token");
        } else {
            // With no existing session, a blank fallback is built and made the pending session,
            // replacing the arguments stored earlier.
            bind_session = new AppConfig(session_activity, null, null, null, 0, Config.portLogin, 1, null);
            bind_session.tokenStore = new TokenStore(session_activity, "com.ixtefen.msdk.bind_token");
            synchronized (AppConfig.class) {
                AppConfig.pendingSession = bind_session;
            }
        }
        AppConfig.startSession(session_activity, true, session_callback, request, bind_session);
        AppConfig.getSession();
    }

    /**
     * Returns quietly when there is no session. Otherwise it points the session back at the
     * unnamed TokenStore, registers it again, and writes its token data into the unnamed store
     * that autoLogin loads from. It sends no Unity message.
     */
    public static void guestBindCommit() {
        Log.i(TAG, "guest_bind_commit");

        // 取得登入Session所保存的綁定遊戲平台帳號所需資訊
        AppConfig session = AppConfig.getSession();
        if (session == null)
            return;

        // 將登入Session中所有綁定遊戲平台帳號所需資訊, 移轉至當前遊戲平台帳號
        session.tokenStore = new TokenStore(_activity, null);
        AppConfig.setSession(session);

        // 設置資訊至Garena Sdk遊戲平台當前使用的TokenStore
        TokenStore token_store = new TokenStore(_activity, null);
        token_store.saveToken(session.tokenData);
    }

    /**
     * Runs entirely under the AppConfig lock and does nothing while the context is null. Otherwise
     * it may wipe caches, logs the social SDK out, closes and clears the pending session, posts a
     * LogoutTask to the UI thread and starts a Google sign-out.
     */
    public static void guestBindRevert() {
        Log.i(TAG, "guest_bind_revert");

        // 將登入Session中所有暫存遊戲平台帳號所需資訊
        synchronized (AppConfig.class) {
            if (AppConfig.context != null) {
                if (d.e.m.f()) {
                    CacheWiper.wipe(AppConfig.context);
                }
                if (PlayServicesUtil.getVkAppId(AppConfig.context) != -1) {
                    // Initialization is skipped when the state is already initialized, so logout
                    // always follows an initialize.
                    if (!VkSessionState.initialized) {
                        VkSessionState.initialize(AppConfig.context, PlayServicesUtil.getVkAppId(AppConfig.context), null);
                    }
                    VkSessionState.logout();
                }
                AppConfig pending = AppConfig.pendingSession;
                if (pending != null) {
                    // Nulling the field after close means a second revert finds nothing and skips
                    // closing the same session again.
                    pending.close();
                    AppConfig.pendingSession = null;
                }
                UiThreadHandler.getInstance().handler.post(new LogoutTask());
                GoogleSignInClient google_client = GoogleClients.getSignInClient(AppConfig.context);
                if (google_client != null) {
                    Logger.log("Start to sign out Google account.");
                    // Completion is handled on the main thread by a SignOutListener, so this
                    // method returns before the sign-out finishes.
                    Task<Void> sign_out_task = google_client.signOut();
                    sign_out_task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new SignOutListener(null));
                }
            }
        }
    }

    /**
     * Restores a session from the unnamed TokenStore. Every path that returns normally ends with
     * exactly one message on OnGarenaSdkLoginResult, the channel login uses.
     */
    public static void autoLogin() {
        Log.i(TAG, "auto_login");

        // Reopen the session from the saved token
        Activity activity = _activity;
        boolean result = false;
        TokenStore token_store = new TokenStore(activity, null);
        TokenData token_data = token_store.loadToken();
        // A missing token or an empty access token skips straight to failed|0.
        if (token_data != null && !TextUtils.isEmpty(token_data.accessToken)) {
            // The token type's index is remapped to a login type. Indexes 0 and 1 share type 1, 9
            // becomes 8 and 10 becomes 9, and unlisted ones such as 2 or 4 fall to 7. Types 7 and
            // 8 come only from this table, never from login's.
            int login_type = EnumLookups.toIndex(token_data.tokenType);
            int loginType;
            switch (login_type) {
                case 0:
                case 1: {
                    loginType = 1;
                }
                break;

                case 3: {
                    loginType = 2;
                }
                break;

                case 5: {
                    loginType = 3;
                }
                break;

                case 6: {
                    loginType = 4;
                }
                break;

                case 7: {
                    loginType = 5;
                }
                break;

                case 8: {
                    loginType = 6;
                }
                break;

                case 9: {
                    loginType = 8;
                }
                break;

                case 10: {
                    loginType = 9;
                }
                break;

                default: {
                    loginType = 7;
                }
                break;
            }

            AppConfig open_session_args = new AppConfig(
                activity,
                SessionHolder.appId,
                "",
                null,
                3,
                Config.portLogin,
                loginType,
                null
            );

            // The session is opened, and the attempt counted as a success, only when the new
            // config reports state 3.
            if (open_session_args.state == 3) {
                SessionHolder.openSession(open_session_args);
                result = true;
            }
        }

        String msg;
        // Opening is not enough. Success also needs an active session with a non-empty access
        // token, and every failure here reports platform 0 rather than a real platform.
        if (result) {
            AppConfig session = AppConfig.getActiveSession();
            if (session != null && session.tokenData != null && !TextUtils.isEmpty(session.tokenData.accessToken)) {
                int platform = EnumLookups.toNativeCode(session.platform);
                String open_id = session.getOpenId();
                TokenData session_token = session.tokenData;
                String access_token = session_token.accessToken;
                int expire_time = session_token.getExpireTime();
                Log.i(TAG, String.format("auto_login: success: platform=[%d] open_id=[%s] expire=[%d]", platform, open_id, expire_time));

                // For example, native platform 3 with open id abc and token xyz gives
                // success|3|abc|xyz, the same layout onLoginResult sends.
                msg = String.format("success|%d|%s|%s", platform, open_id, access_token);
            }
            else {
                msg = "failed|0";
            }
        }
        else {
            msg = "failed|0";
        }
        UnityPlayer.UnitySendMessage("AppMain", "OnGarenaSdkLoginResult", msg);
    }

    /**
     * Result handler for login. An exception, or any state other than 2, 3 or 4, sends
     * failed|<native platform>. State 4 sends canceled|<native platform>, state 3 sends success
     * with open id and access token, and state 2 only logs and sends nothing.
     */
    private static void onLoginResult(AppConfig session, Exception e) {
        // The platform is read before the exception check, so even the exception path reports the
        // session's platform as a native code.
        int platform = session.platform;
        int native_platform = EnumLookups.toNativeCode(platform);

        if (e != null) {
            Log.e(TAG, String.format("login: failed: %s", e.getMessage()));

            String msg = String.format("failed|%d", native_platform);
            UnityPlayer.UnitySendMessage("AppMain", "OnGarenaSdkLoginResult", msg);
            return;
        }

        switch (session.state) {
            case 2: {
                Log.i(TAG, String.format("login: session(opening): provider=[%s]", EnumLookups.getPlatformName(platform)));
            }
            break;

            case 4: {
                Log.i(TAG, String.format("login: session(canceled): provider=[%s]", EnumLookups.getPlatformName(platform)));

                String msg = String.format("canceled|%d", native_platform);
                UnityPlayer.UnitySendMessage("AppMain", "OnGarenaSdkLoginResult", msg);
            }
            break;

            case 3: {
                String msg = "";
                String open_id = session.getOpenId();
                TokenData token_data = session.tokenData;
                String access_token = token_data.accessToken;
                int expire_time = token_data.getExpireTime();
                Log.i(TAG, String.format("login: session(success): platform=[%d] open_id=[%s] expire=[%d]", native_platform, open_id, expire_time));

                msg = String.format("success|%d|%s|%s", native_platform, open_id, access_token);
                UnityPlayer.UnitySendMessage("AppMain", "OnGarenaSdkLoginResult", msg);
            } break;

            default: {
                Log.e(TAG, String.format("login: session(failed): provider=[%s] status=[%s] error=[%d:%s]", EnumLookups.getPlatformName(platform), EnumLookups.getSessionStateName(session.state), session.errorCode, ErrorType.getDescription(session.errorCode)));

                String msg = String.format("failed|%d", native_platform);
                UnityPlayer.UnitySendMessage("AppMain", "OnGarenaSdkLoginResult", msg);
            }
            break;
        }
    }

    /**
     * Follows onLoginResult state by state but reports on OnGarenaSdkGuestBindResult, so Unity can
     * tell bind outcomes from login outcomes.
     */
    private static void onGuestBindResult(AppConfig session, Exception e) {
        int platform = session.platform;
        int native_platform = EnumLookups.toNativeCode(platform);

        if (e != null) {
            Log.e(TAG, String.format("guest_bind: failed: %s", e.getMessage()));

            String bind_msg = String.format("failed|%d", native_platform);
            UnityPlayer.UnitySendMessage("AppMain", "OnGarenaSdkGuestBindResult", bind_msg);
            return;
        }

        switch (session.state) {
            case 2: {
                Log.i(TAG, String.format("guest_bind: session(opening): provider=[%s]", EnumLookups.getPlatformName(platform)));
            }
            break;

            case 4: {
                Log.i(TAG, String.format("guest_bind: session(canceled): provider=[%s]", EnumLookups.getPlatformName(platform)));

                String bind_msg = String.format("canceled|%d", native_platform);
                UnityPlayer.UnitySendMessage("AppMain", "OnGarenaSdkGuestBindResult", bind_msg);
            }
            break;

            case 3: {
                String open_id = session.getOpenId();
                TokenData token_data = session.tokenData;
                String access_token = token_data.accessToken;
                int expire_time = token_data.getExpireTime();
                Log.i(TAG, String.format("guest_bind: session(success): platform=[%d] open_id=[%s] expire=[%d]", native_platform, open_id, expire_time));

                String bind_msg = String.format("success|%d|%s|%s", native_platform, open_id, access_token);
                UnityPlayer.UnitySendMessage("AppMain", "OnGarenaSdkGuestBindResult", bind_msg);
            } break;

            default: {
                Log.e(TAG, String.format("guest_bind: session(failed): provider=[%s] status=[%s] error=[%d:%s]", EnumLookups.getPlatformName(platform), EnumLookups.getSessionStateName(session.state), session.errorCode, ErrorType.getDescription(session.errorCode)));

                String bind_msg = String.format("failed|%d", native_platform);
                UnityPlayer.UnitySendMessage("AppMain", "OnGarenaSdkGuestBindResult", bind_msg);
            }
            break;
        }
    }

    /**
     * Sends the payment request id's results to PaymentManager listeners and hands every other
     * request code to a session's onActivityResult.
     */
    public static void onAndroidEventActivityResult(int request_code,int result_code,Intent data) {
        Log.i(TAG, String.format("onActivityResult: request_code=[%d] result_code=[%d]", request_code, result_code));

        // 4658: payment flow result
        if (request_code == GarenaSdkConfig.PAYMENT_REQUEST_ID) {
            // Null data and a missing result extra both end as CLOSED_WITH_ERROR, with the unknown
            // error code and a result created from null.
            LoginClient result = (data == null) ? null : (LoginClient) data.getSerializableExtra("com.ixtefen.pay.android.extras.result");
            if (result == null) {
                PaymentException exception = new PaymentException("Unknown error occurred", ErrorType.UNKNOWN_ERROR.code);
                PaymentManager.getInstance().notifyListeners(PaymentStatus.CLOSED_WITH_ERROR, exception, PaymentManager.getInstance().createResult(null, PaymentStatus.CLOSED_WITH_ERROR));
            }
            else if (!LoginClient.isError(result.status)) {
                // success
                PaymentManager.getInstance().notifyListeners(PaymentStatus.PROCESSED, null, PaymentManager.getInstance().createResult(result, PaymentStatus.PROCESSED));
            }
            else {
                // error
                PaymentException exception = new PaymentException(result.message, result.code);
                // Error results carry the SDK's own message and code in the exception and still
                // pass the result object to createResult.
                PaymentManager.getInstance().notifyListeners(PaymentStatus.CLOSED_WITH_ERROR, exception, PaymentManager.getInstance().createResult(result, PaymentStatus.CLOSED_WITH_ERROR));
            }
        }
        else {
            Activity activity = _activity;
            // Results with the portStatus request code go to the bind session from getSession and
            // return silently if there is none. All other codes go to the active session, with a
            // log line when none exists.
            int base_code = Config.portStatus;

            AppConfig session = null;
            if (request_code == base_code) {
                session = AppConfig.getSession();
                if (session == null) {
                    return;
                }
            } else {
                session = AppConfig.getActiveSession();
                if (session == null) {
                    Logger.log("onActivityResult: no available session");
                    return;
                }
            }

            // The activity passed on is the one init stored.
            session.onActivityResult(activity, request_code, result_code, data);
        }
    }
}
