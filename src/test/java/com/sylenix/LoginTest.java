/*
 * Signs in on platforms 1, 3, 5, 6, 8 and 11, each tied to a provider name, and checks the result
 * Unity gets against the open id ConnectServer gives that provider and user. The helpers track
 * Unity messages through heard and strip the OnGarenaSdkLoginResult wrapper. Before each login
 * they wait until the previous session's token is revoked at the server. Other tests force server
 * errors with failNext, or set a session's state and error code and call its first callback, to
 * check the cancel, failure, refresh and reopen paths.
 */
package com.sylenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.auth.AppConfig;
import app.billing.google.ErrorType;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in on each platform, its error paths, and the session refresh, as Unity drives them. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppHost {
    /**
     * Index of the next Unity message to read. Messages must be read through unity() so this index
     * stays in step with them.
     */
    private int heard;

    /** No Facebook token is left from an earlier test. */
    @Before
    public void forgetFacebookToken() {
        d.e.a_2.e(null);
    }

    /** The next Unity login result, waited for. */
    private String unity() throws InterruptedException {
        // Strips the wrapper: AppMain.OnGarenaSdkLoginResult(success|1|id|tok) becomes
        // success|1|id|tok.
        return unity(heard++).replaceAll("^AppMain\\.OnGarenaSdkLoginResult\\((.*)\\)$", "$1");
    }

    /** Unity asks for a login; the session before it is revoked at the server first. */
    private void startLogin(int p) throws InterruptedException {
        AppConfig before = AppConfig.getActiveSession();
        // The token of the session before this login, if there is one, is what must disappear from
        // the server.
        String revoked = before != null && before.tokenData != null ? before.tokenData.accessToken : "";
        GarenaSdkUtil.login(p);
        await(() -> !connect.accessTokens.containsKey(revoked));
    }

    private String login(int p, String provider) throws Exception {
        startLogin(p);
        signIn(true);
        String msg = unity();
        String[] f = msg.split("\\|");
        assertEquals("success|" + p, f[0] + "|" + f[1]);
        // The open id must match the server's id for provider:user, where the user comes from
        // signin.user, or is player1 when that property is unset.
        assertEquals(connect.openIdOf(provider + ":" + System.getProperty("signin.user", "player1")), f[2]);
        // Field 3 must be a token the server currently holds.
        assertTrue(connect.accessTokens.containsKey(f[3]));
        return msg;
    }

    private void loginAndAutoLogin(int p, String provider) throws Exception {
        String msg = login(p, provider);
        GarenaSdkUtil.autoLogin();
        // autoLogin must repeat the login message exactly.
        assertEquals(msg, unity());
    }

    @Test
    public void garenaSignsInEachUserUnderTheirOwnOpenId() throws Exception {
        loginAndAutoLogin(1, "garena");
        String first = AppConfig.getActiveSession().openId;
        // A different user on the same platform gets a different open id. Clearing the property
        // goes back to player1 and to the first id.
        System.setProperty("signin.user", "bob");
        assertNotEquals(first, login(1, "garena").split("\\|")[2]);
        System.clearProperty("signin.user");
        assertEquals(first, login(1, "garena").split("\\|")[2]);
    }

    @Test
    public void facebook() throws Exception {
        loginAndAutoLogin(3, "facebook");
    }

    @Test
    public void vk() throws Exception {
        loginAndAutoLogin(5, "vk");
    }

    @Test
    public void line() throws Exception {
        loginAndAutoLogin(6, "line");
    }

    @Test
    public void google() throws Exception {
        loginAndAutoLogin(8, "google");
    }

    @Test
    public void twitter() throws Exception {
        loginAndAutoLogin(11, "twitter");
    }

    @Test
    public void anExpiringTokenOfAReopenedSessionIsRefreshed() throws Exception {
        connect.tokenLifetime = 3600;
        String openId = login(1, "garena").split("\\|")[2];
        AppConfig session = AppConfig.getActiveSession();
        String old = session.tokenData.accessToken;
        // State 5 with ACCESS_TOKEN_EXPIRED is fed to the session's first callback. It must yield
        // a new, server-held token for the same open id without starting a sign-in screen.
        session.state = 5;
        session.errorCode = ErrorType.ACCESS_TOKEN_EXPIRED.code;
        session.callbacks.get(0).onLoginComplete(session, null);
        String[] f = unity().split("\\|");
        assertEquals(openId, f[2]);
        assertNotEquals(old, f[3]);
        assertTrue(connect.accessTokens.containsKey(f[3]));
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void backingOutCancelsOnEachPlatform() throws Exception {
        // Each platform's back-out reports canceled with that platform's own number.
        for (int p : new int[] {1, 3, 5, 6, 8, 11}) {
            startLogin(p);
            signIn(false);
            assertEquals("canceled|" + p, unity());
        }
    }

    @Test
    public void anInvalidGrantFailsAndDropsTheFacebookToken() throws Exception {
        startLogin(3);
        // failNext is set after the login starts and before the sign-in result, so the failure
        // hits the exchange that follows the sign-in.
        connect.failNext = "invalid_grant";
        signIn(true);
        assertEquals("failed|3", unity());
        assertNull(d.e.a_2.b());
        startLogin(6);
        // error_user_ban on platform 6 also reports failed.
        connect.failNext = "error_user_ban";
        signIn(true);
        assertEquals("failed|6", unity());
    }

    @Test
    public void aFailedExchangeReopensTheSessionWithANewSignIn() throws Exception {
        for (int p : new int[] {5, 1}) {
            startLogin(p);
            connect.failNext = "server_error";
            signIn(true);
            // After a server_error the app starts a new sign-in screen rather than answering
            // Unity. heard still equals the message count, so no message has been sent yet.
            await(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
            assertEquals(heard, UnityPlayer.messages.size());
            // The second sign-in is expected to succeed on the same platform.
            signIn(true);
            assertTrue(unity().startsWith("success|" + p + "|"));
        }
    }

    @Test
    public void inspectionRefreshesOnInvalidGrantAndEndsAClosedSession() throws Exception {
        // A 1 s token lifetime followed by a 1.5 s sleep leaves the token expired before the
        // callback runs.
        connect.tokenLifetime = 1;
        login(1, "garena");
        Thread.sleep(1500);
        AppConfig session = AppConfig.getActiveSession();
        session.state = 5;
        session.errorCode = ErrorType.REFRESH_TOKEN_FAILED.code;
        // REFRESH_TOKEN_FAILED with an invalid_grant answer still ends in a successful login on
        // platform 1.
        connect.failNext = "invalid_grant";
        session.callbacks.get(0).onLoginComplete(session, null);
        assertTrue(unity().startsWith("success|1|"));

        connect.tokenLifetime = 30L * 24 * 3600;
        login(1, "garena");
        session = AppConfig.getActiveSession();
        // State 6 with ACCESS_TOKEN_EXCHANGE_FAILED and an error_token_session answer ends the
        // session. Unity gets failed|1, and autoLogin afterwards has nothing to restore.
        session.state = 6;
        session.errorCode = ErrorType.ACCESS_TOKEN_EXCHANGE_FAILED.code;
        connect.failNext = "error_token_session";
        session.callbacks.get(0).onLoginComplete(session, null);
        assertEquals("failed|1", unity());
        GarenaSdkUtil.autoLogin();
        assertEquals("failed|0", unity());
    }
}
