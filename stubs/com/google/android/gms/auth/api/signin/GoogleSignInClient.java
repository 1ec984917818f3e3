package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google's sign-in client: its sign-in screen's intent; signing out ends the
 * stand-in's Google session.
 */
public class GoogleSignInClient {
    public static volatile String signedInUser;
    public final Context context;

    public GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class);
    }

    public Task<Void> signOut() {
        signedInUser = null;
        System.out.println("google: signed out");
        return new Task<>(null);
    }
}
