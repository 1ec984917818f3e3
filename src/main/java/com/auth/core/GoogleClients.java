package com.auth.core;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

/**
 * The Google sign-in client, or null when the app has no Google client id (string
 * default_web_client_id).
 */
public final class GoogleClients {
    public static GoogleSignInClient getSignInClient(Context context) {
        if (context.getResources().getIdentifier("default_web_client_id", "string", context.getPackageName()) == 0) {
            return null;
        }
        return new GoogleSignInClient(context);
    }
}
