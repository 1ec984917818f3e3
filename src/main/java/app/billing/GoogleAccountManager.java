/*
 * Holds Google sign-in state and delivers each sign-in result to a one-shot callback, which must
 * be a LoginResultHandler.
 */
package app.billing;

import android.util.Log;

import weltania.LoginResultHandler;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class GoogleAccountManager {
    public static GoogleAccountManager instance;

    public String logTag = null;
    public v2.b_2 billingClient = null;
    public int state = -1;
    public LoginCallback callback = null;

    public final void onLoginStepResult(int result_code, GoogleSignInAccount account) {
        Log.d(logTag, String.format(
                "GoogleAccountManager::loginStepDoResultCallback: result=[%d] id=[%s]",
                result_code, account != null ? account.b : ""
        ));

        // The callback is cleared before it is invoked, so each one receives a single result;
        // calling again without setting a new callback throws NullPointerException.
        final LoginCallback callback = this.callback;
        this.callback = null;
        final LoginResultHandler handler = (LoginResultHandler) callback;
        // Without an account, both account values are passed as null.
        if (account == null) {
            handler.logEvent(result_code, null, null);
        } else {
            handler.logEvent(result_code, account.b, account.c);
        }
    }

    public interface LoginCallback {}

    @Override
    public final void finalize() {
        if (callback != null) {
            callback = null;
        }
        state = -1;
        if (billingClient != null) {
            billingClient = null;
        }
        logTag = null;
    }
}
