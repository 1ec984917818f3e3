/*
 * Drives WeChat login. start checks the installed WeChat app's signature and sends it an
 * authorization request, and onActivityResult receives the returned code. A usable code is
 * exchanged in background tasks through WechatExchangeTask and ExchangeResponseParser.
 * AuthCodeCallback then finishes on the UI thread by calling deliverResult, which saves the token
 * into the active AppConfig's store and passes the result to the Session. Cancellation, other
 * errors and an empty code are reported to the Session directly.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import app.auth.log.Logger;
import app.net.task.ExchangeResponseParser;
import app.net.task.WechatExchangeTask;
import app.billing.google.ErrorType;
import bolts.Task;
import app.net.ApiClient;
import app.wechat.api.WeChatApi;
import app.wechat.api.WeChatApiImpl;
import app.wechat.channel.SendArgs;
import app.wechat.model.AuthRequest;
import app.wechat.util.WeChatUtils;

public class WeChatAuthHandler extends AuthHandler {
    public WeChatApi wxApi;

    public WeChatAuthHandler(Session loginManager) {
        super(loginManager);
        // The Session must already have an ActivityHost when this handler is built, because the
        // API is created from its Activity.
        Activity activity = loginManager.getActivityHost().getActivity();
        String appId = b.g.b.b_2.w(activity).getString("com.ixtefen.sdk.wx.AppId");
        wxApi = WeChatUtils.createApi(activity, appId, true);
    }

    public static void deliverResult(WeChatAuthHandler owner, Session.Result result) {
        // The token is persisted only when the result has tokenData and an active AppConfig
        // exists; the result is delivered to the Session either way.
        if (result.tokenData != null) {
            AppConfig config = AppConfig.getActiveSession();
            if (config != null) {
                config.tokenStore.saveToken(result.tokenData);
            }
        }
        owner.loginManager.deliver(result);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Session.Request request) {
        // Only request code 1 with RESULT_OK (-1) is handled; any other pair returns false to show
        // the result was not consumed.
        if (requestCode == 1 && resultCode == -1) {
            String authCode = data.getStringExtra("code");
            // error_code defaults to 0 when absent, so a reply without it goes down the success
            // path.
            int errorCode = data.getIntExtra("error_code", 0);
            Session.Result result;
            if (errorCode == -2) {
                // These branches use the session's current request, not the request argument.
                result = Session.Result.fail(loginManager.request, ErrorType.USER_CANCELLED.code);
                loginManager.deliver(result);
                return true;
            } else if (errorCode == 0) {
                if (!TextUtils.isEmpty(authCode)) {
                    Session.Request req = loginManager.request;
                    HashMap params = ApiClient.params("auth_code", authCode, "client_id", req.clientId);
                    // The exchange runs on a background thread, the parsing continues on the
                    // background executor, and the callback runs on the UI thread; each step
                    // receives the previous task.
                    Task.callInBackground(new WechatExchangeTask(params))
                            .continueWith(new ExchangeResponseParser(), Task.BACKGROUND_EXECUTOR, null)
                            .continueWith(new AuthCodeCallback(this, req), Task.UI_THREAD_EXECUTOR, null);
                    return true;
                }
                // A success code with an empty auth code is reported as SESSION_NOT_INITIALIZED.
                result = Session.Result.fail(loginManager.request, ErrorType.SESSION_NOT_INITIALIZED.code);
                loginManager.deliver(result);
                return true;
            } else {
                // Any error code other than 0 or -2 becomes a generic ERROR.
                result = Session.Result.fail(loginManager.request, ErrorType.ERROR.code);
                loginManager.deliver(result);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean start(Session.Request request) {
        Logger.logDebug("Start WeChat auth");
        // A null request is refused without contacting WeChat.
        if (request == null) {
            return false;
        }
        AuthRequest req = new AuthRequest();

        req.scope = "snsapi_userinfo";
        req.state = "none";

        // The cast requires wxApi to be a WeChatApiImpl; any other implementation throws
        // ClassCastException here.
        WeChatApiImpl api = (WeChatApiImpl) this.wxApi;
        Context context = api.context;
        boolean checkSignature = api.checkSignature;
        boolean signatureValid;
        // stays false when the WeChat app is not installed
        signatureCheck: {
            if (!checkSignature) {
                Log.d("MicroMsg.SDK.WXMsgImplComm", "ignore wechat app signature validation");
                signatureValid = true;
            } else {
                signatureValid = false;
                PackageInfo packageInfo;
                try {
                    // Flag 64 is PackageManager.GET_SIGNATURES, which fills packageInfo.signatures
                    // for the validation below.
                    packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 64);
                } catch (Exception e) {
                    break signatureCheck;
                }
                signatureValid = WeChatUtils.validateSignature(context, packageInfo.signatures, checkSignature);
            }
        }
        String error;
        if (!signatureValid) {
            error = "sendReq failed for wechat app signature check failed";
        } else {
            // A failed checkArgs falls through to the error log and returns false.
            if (req.checkArgs()) {
                Log.i("MicroMsg.SDK.WXApiImplV10", "sendReq, req type = 1");
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                SendArgs args = new SendArgs();
                args.bundle = bundle;
                args.content = "weixin://sendreq?appid=" + api.appId;
                args.targetPackage = "com.tencent.mm";
                args.targetClass = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
                // The outcome of sending to WeChat's entry activity becomes start's return value.
                return WeChatUtils.sendRequest(api.context, args);
            }
            error = "sendReq checkArgs fail";
        }
        // Both failure paths log their reason and report false.
        Log.e("MicroMsg.SDK.WXApiImplV10", error);
        return false;
    }
}
