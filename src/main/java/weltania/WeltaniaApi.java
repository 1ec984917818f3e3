/*
 * Sets up and tears down the login integrations and reports login outcomes. Each init method
 * returns true at once if its manager already exists, and returns false if its config singleton is
 * missing. Otherwise it builds a manager from this object's context and tag and publishes it in a
 * static instance field. The context and tag are read during init, so they need to be set first.
 * logGoogle and logFacebook turn a callback status into a code plus tagged strings and report them
 * through WeltaniaUtil. finalize releases every static manager.
 */
package weltania;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import checks.Preconditions;

import com.sylenix.WeltaniaUtil;
import com.sylenix.LoginRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import core.ActivityLifecycleHooks;
import core.IllegalSdkArgumentException;
import core.SdkCore;

import facebook.FacebookConfigManager;
import facebook.FacebookLoginListener;
import facebook.FacebookLoginManager;

import app.billing.AccountSession;
import app.billing.GoogleAccountManager;
import app.billing.GooglePayManager;

import intrinsics.ArgumentChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import login.LoginCallbackAdapter;
import login.LoginManagerInstance;

import platform.CallbackManager;
import platform.Validator;

import signin.GoogleSignInClient;

/**
 * Holds the context and log tag used by the login setups. The managers live in static instance
 * fields, so they are shared across all WeltaniaApi objects.
 */
public final class WeltaniaApi {

    public static WeltaniaApi instance;
    public Context context = null;
    public String tag = null;

    /**
     * Status 0 gives code 0, id "facebook_"+param1 and detail "param1;param2". Statuses 1 and 2
     * pass through with null strings, and any other status becomes -1. Example: status 0 with
     * ("42","tok") sends (2, 0, "facebook_42", "42;tok").
     */
    public static void logFacebook(LogSink config, int status, String param1, String param2) {
        int logStatus;
        String logParam0 = null;
        String logParam1 = null;
        switch (status) {
            case 0:
                logStatus = 0;
                logParam1 = String.format("%s;%s", param1, param2);
                logParam0 = "facebook_" + param1;
                break;
            case 1:
                logStatus = 1;
                break;
            case 2:
                logStatus = 2;
                break;
            default:
                logStatus = -1;
                break;
        }
        // The first argument identifies the platform: 1 for Google, 2 for Facebook
        switch (((LoginRequest) config).kind) {
            // config must be a LoginRequest, or the cast throws ClassCastException. Kind 2 reports
            // through sendAutoLoginResult, and every other kind through sendLoginResult.
            default:
                WeltaniaUtil.sendLoginResult(2, logStatus, logParam0, logParam1);
                break;
            case 2:
                WeltaniaUtil.sendAutoLoginResult(2, logStatus, logParam0, logParam1);
                break;
        }
    }

    /**
     * Same mapping as logFacebook with platform 1 and prefix "google_". For example, status 3
     * sends (1, -1, null, null).
     */
    public static void logGoogle(LogSink config, int status, String param1, String param2) {
        int logStatus;
        String logParam0 = null;
        String logParam1 = null;
        switch (status)
        {
            case 0:
                logStatus = 0;
                logParam1 = String.format("%s;%s", param1, param2);
                logParam0 = "google_" + param1;
                break;
            case 1:
                logStatus = 1;
                break;
            case 2:
                logStatus = 2;
                break;
            default:
                logStatus = -1;
                break;
        }
        switch (((LoginRequest) config).kind) {
            default:
                WeltaniaUtil.sendLoginResult(1, logStatus, logParam0, logParam1);
                break;
            case 2:
                WeltaniaUtil.sendAutoLoginResult(1, logStatus, logParam0, logParam1);
                break;
        }
    }

    /**
     * A missing FacebookConfigManager is the only case that logs and returns false; validation or
     * initialization failures throw instead.
     */
    public final boolean initFacebookLogin() {
        FacebookLoginManager facebookManager = FacebookLoginManager.instance;
        if (facebookManager != null) {
            return true;
        }
        FacebookConfigManager facebookConfig = FacebookConfigManager.instance;
        if (facebookConfig == null) {
            Log.e(tag, "WeltaniaApi::facebookLoginInit: FacebookConfigManager not found");
            return false;
        }
        if (facebookManager == null) {
            facebookManager = new FacebookLoginManager();
        }
        FacebookLoginManager facebookLoginManager = facebookManager;

        Context loginContext = this.context;
        String logTag = tag;
        String facebookAppId = facebookConfig.appId;
        String clientToken = facebookConfig.clientToken;
        int appFlavor = facebookConfig.flavor;
        {
            facebookLoginManager.logTag = logTag;

            SdkCore sdkCore = SdkCore.INSTANCE;
            // The checks run before the id and token are written into SdkCore's static fields, so
            // if a check throws, those fields keep their old values.
            ArgumentChecks.requireNotNull(facebookAppId, "applicationId");
            Validator.requireNonEmpty(facebookAppId, "applicationId");
            SdkCore.applicationId = facebookAppId;
            SdkCore.clientToken = clientToken;

            // Holding the SdkCore class lock keeps two threads from running this initialize block
            // at the same time.
            synchronized (SdkCore.class) {
                ArgumentChecks.requireNotNull(loginContext, "applicationContext");
                SdkCore.initialize(loginContext, appFlavor);
            }
            // Each setup gets a new CallbackManager, and the adapter is registered under the Login
            // request code. It links the login manager singleton to a FacebookLoginListener for
            // this manager.
            facebookLoginManager.callbackManager = new CallbackManager();
            LoginManagerInstance loginManagerInstance = LoginManagerInstance.getInstance();
            CallbackManager callbackManager = facebookLoginManager.callbackManager;
            FacebookLoginListener loginListener = new FacebookLoginListener(facebookLoginManager);
            if (callbackManager instanceof CallbackManager) {
                int requestCode = CallbackManager.RequestCodeType.Login.value();
                LoginCallbackAdapter callbackAdapter = new LoginCallbackAdapter(loginManagerInstance, loginListener);
                callbackManager.callbacks.put(requestCode, callbackAdapter);
                ActivityLifecycleHooks.INSTANCE.getTracker().start();
            } else {
                throw new IllegalSdkArgumentException("Unexpected CallbackManager, please use the provided Factory.");
            }
            // Stored only once set up, so a failed setup leaves no manager for later calls.
            FacebookLoginManager.instance = facebookLoginManager;
        }
        return true;
    }

    /**
     * Follows the same early-return and missing-config rules as initFacebookLogin, keyed on
     * GoogleAccountManager.instance and AccountSession.instance. The session's accountId becomes
     * the client id passed to the options, and its status becomes the manager's state.
     */
    public final boolean initGoogleLogin() {
        GoogleAccountManager googleManager = GoogleAccountManager.instance;
        AccountSession googleConfig = AccountSession.instance;
        if (googleManager != null) {
            return true;
        }
        if (googleConfig == null) {
            Log.e(tag, "WeltaniaApi::googleLoginInit: GoogleConfigManager not found");
            return false;
        }
        if (googleManager == null) {
            googleManager = new GoogleAccountManager();
        }

        Context loginContext = this.context;
        String logTag = tag;
        String webClientId = googleConfig.accountId;
        int callbackResult = googleConfig.status;

        {
            googleManager.logTag = logTag;

            GoogleSignInOptions defaultOptions = GoogleSignInOptions.k;
            new HashSet<>();
            new HashMap<>();
            Preconditions.checkNotNull(defaultOptions);

            HashSet scopeSet = new HashSet<>(defaultOptions.b);
            boolean idTokenLim = defaultOptions.e;
            boolean serverAuth = defaultOptions.f;
            Account optAccount = defaultOptions.c;
            String hostedDomain = defaultOptions.h;
            HashMap optionsMap = GoogleSignInOptions.j(defaultOptions.i);
            String gamesClientGameId = defaultOptions.j;
            // webClientId must be non-empty. If prevClientId is non-null and differs,
            // clientIdsMatch turns false and checkArgument receives false with the message shown.
            Preconditions.checkNotEmpty(webClientId);
            String prevClientId = defaultOptions.g;
            boolean clientIdsMatch = true;
            if (prevClientId != null && !prevClientId.equals(webClientId)) {
                clientIdsMatch = false;
            }
            Preconditions.checkArgument("two different server client ids provided", clientIdsMatch);
            // Example: a set holding both n and m ends as {n, l}; an empty set with no account
            // gets just l.
            if (scopeSet.contains(GoogleSignInOptions.n) && scopeSet.contains(GoogleSignInOptions.m)) {
                scopeSet.remove(GoogleSignInOptions.m);
            }
            if (optAccount == null || !scopeSet.isEmpty()) {
                scopeSet.add(GoogleSignInOptions.l);
            }

            // Combines the edited scope list and webClientId with the values read from the base
            // options above.
            GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList<Scope>(scopeSet), optAccount, true, idTokenLim, serverAuth, webClientId, hostedDomain, optionsMap, gamesClientGameId);

            // The manager is published only after its client and state are set, and only when
            // every check above passed.
            googleManager.billingClient = new GoogleSignInClient(loginContext, options);
            googleManager.state = callbackResult;
            GoogleAccountManager.instance = googleManager;

        }
        return true;
    }

    /**
     * Releases the Facebook login, Facebook config, Google account, Google Pay and account session
     * managers in that order, calling finalize and clearing each instance field. It then drops
     * this object's context and tag. The fields are static, so finalizing any WeltaniaApi clears
     * them for all. A later init then returns false until the config singletons are set again. As
     * an override of Object.finalize, the runtime may also call it when this object is collected.
     */
    @Override
    public final void finalize() {
        FacebookLoginManager facebookLoginManager = FacebookLoginManager.instance;
        if (facebookLoginManager != null) {
            facebookLoginManager.finalize();
            if (FacebookLoginManager.instance != null) {
                FacebookLoginManager.instance = null;
            }
        }
        FacebookConfigManager facebookConfigManager = FacebookConfigManager.instance;
        if (facebookConfigManager != null) {
            facebookConfigManager.finalize();
            if (FacebookConfigManager.instance != null) {
                FacebookConfigManager.instance = null;
            }
        }

        GoogleAccountManager googleAccountManager = GoogleAccountManager.instance;
        if (googleAccountManager != null) {
            googleAccountManager.finalize();
            if (GoogleAccountManager.instance != null) {
                GoogleAccountManager.instance = null;
            }
        }

        GooglePayManager googlePayManager = GooglePayManager.instance;
        if (googlePayManager != null) {
            googlePayManager.finalize();
            if (GooglePayManager.instance != null) {
                GooglePayManager.instance = null;
            }
        }

        AccountSession accountSession = AccountSession.instance;
        if (accountSession != null) {
            accountSession.finalize();
            if (AccountSession.instance != null) {
                AccountSession.instance = null;
            }
        }

        this.tag = null;
        this.context = null;
    }

    public interface SdkFlavor {

    }

    public interface EventSink {

    }

    /**
     * Empty parameter type for the log methods, which cast it to LoginRequest.
     */
    public interface LogSink {

    }
}
