package com.zalsabex.sdk;

import android.app.Activity;
import android.os.Bundle;

import app.auth.AppConfig;
import app.auth.Session;

/**
 * The SDK's sign-in host activity: another app's sign-in answer opens it, and signIn is the running
 * sign-in of the active login that the answer goes to (null when no login runs one).
 */
public class BTLoginActivity extends Activity {
    public Session signIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig active = AppConfig.getActiveSession();
        signIn = active != null ? active.session : null;
    }
}
