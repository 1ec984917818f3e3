package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Stand-in for Google's sign-in entry: the account the sign-in screen's result carries (null when backed out). */
public final class GoogleSignIn {
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("id_token");
        return new Task<>(idToken == null ? null : new GoogleSignInAccount(idToken));
    }
}
