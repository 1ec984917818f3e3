/*
 * Runs when a Google sign-out task finishes, logging it and then notifying the optional callback;
 * the task result is never checked, so this fires after failures too.
 */
package app.auth;

import app.auth.log.Logger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SignOutListener implements OnCompleteListener<Void> {

    public final AppConfig.SignOutCallback callback;

    public SignOutListener(AppConfig.SignOutCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onComplete(Task<Void> task) {
        Logger.info("Google account signed out");

        if (null == callback) {
            return;
        }
        callback.onSignedOut();
    }
}
