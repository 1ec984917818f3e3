package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import signin.Accounts;

/**
 * Stand-in for the VK SDK's service activity: for an authorization (type 1) with its scope list
 * ("arg2") it signs in the user the setting names and hands back a VK token (RESULT_OK,
 * "access_token"). Backing out gives RESULT_CANCELED.
 */
public class VKServiceActivity extends Activity {
    /** The service type last asked for. */
    public static volatile int b_4;

    public static Intent a(Context context, int type) {
        b_4 = type;
        return new Intent(context, VKServiceActivity.class).putExtra("arg1", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("arg1", 0) == 1 && getIntent().getStringArrayListExtra("arg2") != null) {
            setResult(RESULT_OK, new Intent().putExtra("access_token", Accounts.issue("vk")));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
