/*
 * Signs a WeChat user in end to end: open() builds a platform-8 session and starts it with a
 * listener that records each session it is handed, and wechat() then plays the WeChat app's side.
 * In wechat(), the stub WeChat activity approves or backs out, and its answer goes through
 * answer(), which delivers it to the app's alias of WXEntryActivity and waits for exactly one
 * result. The tests then read the session's state: 3 after a sign-in, 4 after backing out and 5
 * after a failure, with the matching error code.
 */
package com.sylenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.auth.AppConfig;
import app.auth.Config;
import app.auth.LoginSession;
import app.auth.SessionHolder;
import app.billing.google.ErrorType;
import app.wechat.util.WeChatUtils;

import com.unity3d.player.UnityPlayer;
import com.zalsabex.sdk.wxapi.WXEntryActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A WECHAT session (platform 8) signs in through the WeChat app and WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatSignInTest extends AppHost {
    private Application app;
    /**
     * Each session handed to the auth listener lands here. answer() waits for this list to fill
     * and then expects exactly one entry, so a second callback for one sign-in fails the test.
     */
    private final List<AppConfig> results = new CopyOnWriteArrayList<>();

    /** The WeChat app is installed. */
    @Before
    public void installWeChat() {
        app = RuntimeEnvironment.getApplication();
        // Installs the stub WeChat package so the sign-in finds the app;
        // withoutTheWeChatAppTheLoginFailsAtOnce deletes it again.
        shadowOf(app.getPackageManager()).installPackage(com.tencent.mm.plugin.base.stub.WXEntryActivity.packageInfo());
    }

    /** Opens a WECHAT session as GarenaSdkUtil opens sessions; the sign-in goes to the WeChat app. */
    private AppConfig open() {
        Activity main = controller.get();
        AppConfig session = new AppConfig(main, "YOUR_APP_ID", "YOUR_APP_KEY", null, 3, Config.portLogin, 8, null);
        SessionHolder.openSession(session);
        AppConfig.AuthListener listener = (s, e) -> results.add(s);
        // The same listener goes both to startSession and to the LoginSession, so whichever of
        // them reports adds to results.
        AppConfig.startSession(main, true, listener, new LoginSession(main, listener, Config.portLogin, false, ""), session);
        return session;
    }

    /** The user approves or backs out in the WeChat app, which answers to the app's alias of WXEntryActivity. */
    private void wechat(boolean approve) throws Exception {
        // The sign-in request is the next activity the app started, and it must be addressed to
        // the WeChat package.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(WeChatUtils.WECHAT_PACKAGE, request.getComponent().getPackageName());
        com.tencent.mm.plugin.base.stub.WXEntryActivity wechat =
                Robolectric.buildActivity(com.tencent.mm.plugin.base.stub.WXEntryActivity.class, request).setup().get();
        if (approve) {
            wechat.approve();
        } else {
            wechat.onBackPressed();
        }
        // The stub WeChat activity starts its answer as the app's next activity, which answer()
        // then delivers.
        answer(shadowOf(app).getNextStartedActivity());
    }

    private void answer(Intent answer) throws Exception {
        // The answer names the app's alias component, and the alias's targetActivity must be the
        // SDK's WXEntryActivity class.
        assertEquals(WXEntryActivity.class.getName(), app.getPackageManager().getActivityInfo(answer.getComponent(), 0).targetActivity);
        // setup() runs the activity's creation, where the intent is handed on to the sign-in.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        await(() -> !results.isEmpty());
        assertEquals(1, results.size());
    }

    @Test
    public void signsInTheWeChatUserWithTheExchangedToken() throws Exception {
        System.setProperty("signin.user", "alice");
        AppConfig session = open();
        wechat(true);
        assertEquals(3, session.state);
        assertEquals(connect.openIdOf("wechat:alice"), session.openId);
        assertEquals(connect.openIdOf("wechat:alice"), connect.accessTokens.get(session.tokenData.accessToken).openId);
        assertEquals(10, session.tokenData.tokenType);
        UnityPlayer.messages.clear();
        GarenaSdkUtil.autoLogin();
        // autoLogin reports the stored session to Unity, and the first message must carry the
        // session's openId and exchanged access token.
        assertEquals("AppMain.OnGarenaSdkLoginResult(success|9|" + session.openId + "|" + session.tokenData.accessToken + ")",
                UnityPlayer.messages.get(0));
    }

    @Test
    public void backingOutOfWeChatCancels() throws Exception {
        AppConfig session = open();
        wechat(false);
        assertEquals(4, session.state);
        assertEquals(null, session.tokenData);
    }

    /** WeChat's answer (error code, auth code) as it reaches the app. */
    private void answer(int errCode, String code) throws Exception {
        // Discards the request the sign-in started, so the hand-built answer below is the only one
        // delivered.
        shadowOf(app).getNextStartedActivity();
        // Built as the WeChat app would send it: WeChatApiImpl.a only accepts an intent whose
        // sender is the WeChat package and whose type is 1.
        answer(new Intent().setClassName("com.sylenix", "com.sylenix.wxapi.WXEntryActivity")
                .putExtra(WeChatUtils.KEY_SENDER, WeChatUtils.WECHAT_PACKAGE).putExtra(WeChatUtils.KEY_TYPE, 1)
                .putExtra(WeChatUtils.KEY_ERR_CODE, errCode).putExtra(WeChatUtils.KEY_CODE, code));
    }

    private void assertFailed(AppConfig session, ErrorType error) {
        assertEquals(5, session.state);
        assertEquals((int) error.code, session.errorCode);
        assertEquals(null, session.tokenData);
        // Empties results so that the next open() in the same test can wait for its own first
        // result.
        results.clear();
    }

    @Test
    public void failedAnswersAndRefusedCodesEndTheLoginWithTheirError() throws Exception {
        AppConfig session = open();
        // Expected outcomes: error code 0 with no code ends with SESSION_NOT_INITIALIZED, -4 ends
        // with ERROR, and 0 with a code the server never issued ends with
        // ACCESS_TOKEN_EXCHANGE_FAILED.
        answer(0, null);
        assertFailed(session, ErrorType.SESSION_NOT_INITIALIZED);
        session = open();
        answer(-4, null);
        assertFailed(session, ErrorType.ERROR);
        session = open();
        answer(0, "a-code-wechat-never-issued");
        assertFailed(session, ErrorType.ACCESS_TOKEN_EXCHANGE_FAILED);
    }

    @Test
    public void withoutTheWeChatAppTheLoginFailsAtOnce() {
        // Without the package, the listener is called inside open() itself, so results holds one
        // entry with no await, and no activity was started.
        shadowOf(app.getPackageManager()).deletePackage(WeChatUtils.WECHAT_PACKAGE);
        AppConfig session = open();
        assertEquals(1, results.size());
        assertFailed(session, ErrorType.LOGIN_FAILED);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
