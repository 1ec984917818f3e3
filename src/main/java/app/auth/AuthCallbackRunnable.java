/*
 * Holds an auth activity and a login result, and when run passes both unchanged to the static
 * GarenaAuthActivity.handleResult.
 */
package app.auth;

import com.zalsabex.sdk.GarenaAuthActivity;

public class AuthCallbackRunnable implements Runnable {
    public final LoginClient.LoginResult callback;

    public AuthCallbackRunnable(GarenaAuthActivity activity, LoginClient.LoginResult callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public final GarenaAuthActivity activity;

    @Override // java.lang.Runnable
    public void run() {
        // The activity used is the one captured at construction, not SessionHolder's current one.
        GarenaAuthActivity.handleResult(this.activity, this.callback);
    }
}
