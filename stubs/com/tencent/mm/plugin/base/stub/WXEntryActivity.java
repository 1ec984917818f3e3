package com.tencent.mm.plugin.base.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import app.wechat.util.WeChatUtils;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the WeChat app (its entry activity and its server's auth codes). A sign-in request
 * asks the user to let the calling app sign in as the user that the system property signin.user
 * names (default "player1"): approve() answers with a fresh one-time auth code, backing out answers
 * -2 (user cancelled). The answer goes to the caller's "<package>.wxapi.WXEntryActivity". The
 * connect server redeems a code for its user with redeem().
 */
public class WXEntryActivity extends Activity {
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** What a device that has the WeChat app installed knows of it. */
    public static PackageInfo packageInfo() {
        PackageInfo info = new PackageInfo();
        info.packageName = WeChatUtils.WECHAT_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WeChatUtils.WECHAT_PACKAGE;
        info.signatures = new Signature[]{WeChatUtils.WECHAT_SIGNATURE};
        return info;
    }

    /** The user an auth code was issued for, or null; each code is good once. */
    public static String redeem(String code) {
        return code == null ? null : codes.remove(code);
    }

    private String caller;
    private String appId;
    private String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        caller = request.getStringExtra(WeChatUtils.KEY_SENDER);
        String content = request.getStringExtra(WeChatUtils.KEY_CONTENT);
        appId = content == null ? null : Uri.parse(content).getQueryParameter("appid");
        state = request.getStringExtra(WeChatUtils.KEY_STATE);
        if (caller == null || appId == null || request.getIntExtra(WeChatUtils.KEY_TYPE, 0) != 1) {
            System.out.println("wechat: not a sign-in request");
            finish();
            return;
        }
        System.out.println("wechat: " + caller + " (app " + appId + ") asks to sign in " + user()
                + " with scope " + request.getStringExtra(WeChatUtils.KEY_SCOPE));
    }

    private static String user() {
        return System.getProperty("signin.user", "player1");
    }

    /** The user agrees: the app gets an auth code for the user. */
    public void approve() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder code = new StringBuilder();
        for (byte b : bytes) {
            code.append(String.format("%02x", b));
        }
        codes.put(code.toString(), user());
        System.out.println("wechat: " + user() + " approved");
        answer(0, code.toString());
    }

    @Override
    public void onBackPressed() {
        System.out.println("wechat: the user backed out");
        answer(-2, null);
    }

    private void answer(int errCode, String code) {
        Intent answer = new Intent().setClassName(caller, caller + ".wxapi.WXEntryActivity")
                .putExtra(WeChatUtils.KEY_SENDER, WeChatUtils.WECHAT_PACKAGE)
                .putExtra(WeChatUtils.KEY_TYPE, 1)
                .putExtra(WeChatUtils.KEY_ERR_CODE, errCode)
                .putExtra(WeChatUtils.KEY_STATE, state)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (code != null) {
            answer.putExtra(WeChatUtils.KEY_CODE, code);
        }
        startActivity(answer);
        finish();
    }
}
