package app.wechat.model;

import android.os.Bundle;
import android.text.TextUtils;

import app.wechat.util.WeChatUtils;

/**
 * Stand-in for the WeChat SDK's sign-in request (type 1): the scope asked for and the caller's
 * state.
 */
public class AuthRequest {
    public String scope;
    public String state;

    public boolean checkArgs() {
        return !TextUtils.isEmpty(scope) && scope.length() <= 1024 && (state == null || state.length() <= 1024);
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(WeChatUtils.KEY_TYPE, 1);
        bundle.putString(WeChatUtils.KEY_SCOPE, scope);
        bundle.putString(WeChatUtils.KEY_STATE, state);
    }
}
