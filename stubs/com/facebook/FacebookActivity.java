package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import signin.Accounts;

/**
 * Stand-in for the Facebook SDK's sign-in screen: it signs in the user the setting names and
 * hands back a Facebook token for them (RESULT_OK, "access_token", "expires_at" in ms, 60 days).
 * Backing out gives RESULT_CANCELED.
 */
public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle login = getIntent().getBundleExtra("com.facebook.LoginFragment:Request");
        if (login == null || login.getParcelable("request") == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("error", "no login request"));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("access_token", Accounts.issue("facebook"))
                    .putExtra("expires_at", System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
        }
        finish();
    }
}
