/*
 * Receives WeChat results for the sign-in flow. On creation it reads the WeChat app ID from a
 * settings bundle, builds the API object, and passes it the launching intent with this activity as
 * callback. New intents are passed the same way. Incoming requests just close the activity, and
 * responses are turned into an Intent for signIn.
 */
package com.zalsabex.sdk.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.wechat.api.WeChatApi;
import app.wechat.api.WeChatApiImpl;
import app.wechat.util.WeChatUtils;

import com.zalsabex.sdk.BTLoginActivity;

import d.j.a.a.d.d_2;
import d.j.a.a.f.c_2;

public class WXEntryActivity extends BTLoginActivity implements c_2 {

    public static String TAG = WXEntryActivity.class.getSimpleName();

    public WeChatApi wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = b.g.b.b_2.w(this).getString("com.ixtefen.sdk.wx.AppId");
        // onNewIntent uses this field, so it depends on onCreate having run first.
        wxApi = WeChatUtils.createApi(this, appId, false);
        try {
            Intent intent = getIntent();
            ((WeChatApiImpl) wxApi).a(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this newest one rather than
        // the one that created the activity.
        setIntent(intent);
        ((WeChatApiImpl) wxApi).a(intent, this);
    }

    @Override
    public void a(d.j.a.a.b.a_2 req) {
        Log.d(TAG, "onReq");
        // A request is only logged; the activity closes immediately.
        finish();
    }

    @Override
    public void b(d.j.a.a.b.b_2 resp) {
        Log.d(TAG, "onResp");
        // Only a result whose b() equals 1 is forwarded. Anything else is logged and dropped, as
        // is any result when signIn is null.
        if (resp.b() == 1) {
            String code = ((d_2) resp).b;
            if (this.signIn != null) {
                Intent intent = new Intent();
                intent.putExtra("code", code);
                intent.putExtra("error_code", resp.a);
                // The request code is resp.b(), which is always 1 here, and -1 is the value of
                // Activity.RESULT_OK. The intent carries "code" and "error_code" extras.
                this.signIn.onActivityResult(resp.b(), -1, intent);
            }
        }
    }
}
