package app.wechat.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import app.wechat.api.WeChatApi;
import app.wechat.api.WeChatApiImpl;
import app.wechat.channel.SendArgs;

/**
 * Stand-in for the WeChat SDK's helpers: making the API handle, sending a request to the WeChat
 * app, checking the installed WeChat app's signature. The extras named here are what the SDK and
 * the WeChat app (stand-in com.tencent.mm.plugin.base.stub.WXEntryActivity) pass each other.
 */
public final class WeChatUtils {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String KEY_SENDER = "wechat.sender";
    public static final String KEY_CONTENT = "wechat.content";
    public static final String KEY_TYPE = "wechat.type";
    public static final String KEY_SCOPE = "wechat.scope";
    public static final String KEY_STATE = "wechat.state";
    public static final String KEY_ERR_CODE = "wechat.err_code";
    public static final String KEY_CODE = "wechat.code";
    /** The certificate the WeChat app is signed with. */
    public static final Signature WECHAT_SIGNATURE = new Signature("7765636861742d6170702d7374616e642d696e");

    public static WeChatApi createApi(Context context, String appId, boolean checkSignature) {
        return new WeChatApiImpl(context, appId, checkSignature);
    }

    public static boolean validateSignature(Context context, Signature[] signatures, boolean checkSignature) {
        if (!checkSignature) {
            return true;
        }
        if (signatures != null) {
            for (Signature signature : signatures) {
                if (WECHAT_SIGNATURE.equals(signature)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the target activity with the request; false when no such activity exists. */
    public static boolean sendRequest(Context context, SendArgs args) {
        Intent intent = new Intent().setClassName(args.targetPackage, args.targetClass);
        if (args.bundle != null) {
            intent.putExtras(args.bundle);
        }
        intent.putExtra(KEY_SENDER, context.getPackageName());
        intent.putExtra(KEY_CONTENT, args.content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
