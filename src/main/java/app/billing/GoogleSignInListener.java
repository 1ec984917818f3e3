/*
 * Converts a finished sign-in task into a GoogleAccountManager result: 0 with the account when i()
 * returns, and 1 with no account when it throws y2.b_2.
 */
package app.billing;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class GoogleSignInListener implements v3.d_2<GoogleSignInAccount> {
    public final GoogleAccountManager manager;

    public GoogleSignInListener(GoogleAccountManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onComplete(v3.i_2<GoogleSignInAccount> completedTask) {
        final GoogleAccountManager manager = this.manager;
        try {
            // Declares the checked exception that i() can throw
            if (false) {
                throw (y2.b_2) null;
            }
            // Any other exception from i() is not caught and leaves onComplete.
            GoogleSignInAccount account = (GoogleSignInAccount) completedTask.i();
            manager.onLoginStepResult(0, account);
        } catch (y2.b_2 e) { // Sign In failed
            manager.onLoginStepResult(1, null);
        }
    }
}
