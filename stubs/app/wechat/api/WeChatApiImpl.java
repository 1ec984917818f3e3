package app.wechat.api;

import android.content.Context;
import android.content.Intent;

import app.wechat.util.WeChatUtils;

import d.j.a.a.d.d_2;
import d.j.a.a.f.c_2;

/**
 * Stand-in for the WeChat SDK's API implementation: the app it was made for, and handling an
 * intent that the WeChat app sent back (a sign-in answer goes to the handler's b()).
 */
public class WeChatApiImpl implements WeChatApi {
    public final Context context;
    public final String appId;
    public final boolean checkSignature;

    public WeChatApiImpl(Context context, String appId, boolean checkSignature) {
        this.context = context;
        this.appId = appId;
        this.checkSignature = checkSignature;
    }

    /** Returns false when the intent is no answer of the WeChat app. */
    public boolean a(Intent intent, c_2 handler) {
        if (intent == null || !WeChatUtils.WECHAT_PACKAGE.equals(intent.getStringExtra(WeChatUtils.KEY_SENDER))
                || intent.getIntExtra(WeChatUtils.KEY_TYPE, 0) != 1) {
            return false;
        }
        d_2 resp = new d_2();
        resp.a = intent.getIntExtra(WeChatUtils.KEY_ERR_CODE, -1);
        resp.b = intent.getStringExtra(WeChatUtils.KEY_CODE);
        handler.b(resp);
        return true;
    }
}
