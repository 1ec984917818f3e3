package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import signin.Accounts;

/**
 * Stand-in for the LINE SDK's sign-in screen: it signs in the user the setting names and hands
 * back a LINE token (RESULT_OK, "access_token"). Backing out gives RESULT_CANCELED.
 */
public class LineAuthenticationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("access_token", Accounts.issue("line")));
        finish();
    }
}
