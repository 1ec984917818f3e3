package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import signin.Accounts;

/**
 * Stand-in for the Twitter SDK's sign-in screen: it signs in the user the setting names and hands
 * back a Twitter token and secret (RESULT_OK, "access_token", "access_token_secret"). Backing out
 * gives RESULT_CANCELED.
 */
public class OAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("access_token", Accounts.issue("twitter"))
                .putExtra("access_token_secret", Accounts.issue("twitter-secret")));
        finish();
    }
}
