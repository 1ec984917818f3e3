package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import signin.Accounts;

/**
 * Stand-in for Google's sign-in screen: it signs in the user the setting names and hands back a
 * Google id token for them (RESULT_OK, "id_token"). Backing out gives RESULT_CANCELED.
 */
public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInClient.signedInUser = Accounts.user();
        setResult(RESULT_OK, new Intent().putExtra("id_token", Accounts.issue("google")));
        finish();
    }
}
