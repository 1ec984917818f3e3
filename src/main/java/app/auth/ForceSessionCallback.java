/*
 * Wraps an auth listener so that certain token failures reopen a fresh session instead of being
 * reported. For a non-null session whose state maps to index 4 or 5, whose error code is a
 * token-exchange, expired-token or refresh failure, and with reopenOnExpiry set, it copies the old
 * session's ids into a new active AppConfig, registers the delegate there and opens it. Every
 * other result goes straight to the delegate.
 */
package app.auth;

import android.app.Activity;

import app.auth.log.Logger;
import app.enums.EnumLookups;
import app.billing.google.ErrorType;

public final class ForceSessionCallback implements AppConfig.AuthListener {
    public final AppConfig.AuthListener delegate;
    /**
     * When false, matching token errors are passed to the delegate like any other result.
     */
    public final boolean reopenOnExpiry;

    public ForceSessionCallback(AppConfig.AuthListener delegate, boolean reopenOnExpiry) {
        this.delegate = delegate;
        this.reopenOnExpiry = reopenOnExpiry;
    }

    @Override // app.auth.AppConfig.AuthListener
    public void onLoginComplete(AppConfig session, Exception ex) {
        // Set only for the three token error codes; on its own it does not trigger a reopen.
        boolean handled = false;
        if (session != null) {
            // Indexes 0 to 3 and any unlisted index forward to the delegate. For example, index 4
            // with an expired-token code but reopenOnExpiry false also ends at the delegate call
            // below.
            switch (EnumLookups.toIndex(session.state)) {
                case 0:
                case 1:
                case 2:
                case 3:
                    break;
                case 4:
                case 5:
                    if (session.errorCode == ErrorType.ACCESS_TOKEN_EXCHANGE_FAILED.code || session.errorCode == ErrorType.ACCESS_TOKEN_EXPIRED.code || session.errorCode == ErrorType.REFRESH_TOKEN_FAILED.code) {
                        handled = true;
                    }
                    if (handled && this.reopenOnExpiry) {
                        AppConfig.AuthListener listener = this.delegate;
                        Logger.d("ndk_login_auth_callback error %s", EnumLookups.getSessionStateName(session.state));
                        Activity activity = SessionHolder.currentActivity;
                        int platform = session.platform;
                        String appId = session.clientId;
                        String appKey = session.appKey;
                        int loginMode = session.loginMode;
                        int environment = session.environment;
                        // The new session keeps appId, appKey, environment, login mode and platform
                        // from the failed one, and passes null for the other two arguments.
                        AppConfig.setSession(new AppConfig(activity, appId, appKey, null, environment, loginMode, platform, null));
                        // Reopen the fresh session; the delegate has to be its only registered callback
                        Activity currentActivity = SessionHolder.currentActivity;
                        LoginSession request = new LoginSession(currentActivity, listener, Config.portLogin, false, "");
                        (request.appConfig = AppConfig.activeSession).callbacks.add(listener);
                        Integer callbackCount = AppConfig.activeSession.callbacks.size();
                        Integer expectedCount = 1;
                        // The sizes are compared as strings, so this passes only when exactly one
                        // callback is registered; a new active session that already held a
                        // callback makes it throw.
                        if (!String.valueOf(callbackCount).equals(String.valueOf(expectedCount))) {
                            throw new IllegalArgumentException("Argument " + "[forceOpenSession] Callback Array Size" + " is not equal to expected value");
                        }
                        AppConfig activeSession = AppConfig.activeSession;
                        activeSession.state = 2;
                        activeSession.open(request);
                        return;
                    }
                    break;
            }
        }
        this.delegate.onLoginComplete(session, ex);
    }
}
