/*
 * Logs in as a guest, then binds the guest to other platforms through the sign-in screen, checking
 * the Unity messages and the tokens kept in TokenStore. One bind is reverted, which leaves the
 * guest's own token for auto-login. Another is committed, after which auto-login returns the
 * bind's result. A second test covers a canceled bind, a bind the server rejects, and a bind
 * requested while a failed one is still pending.
 */
package com.sylenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.auth.AppConfig;
import app.auth.token.TokenData;

import com.auth.core.storage.TokenStore;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestBindTest extends AppHost {

    private String guestLogin() throws Exception {
        GarenaSdkUtil.login(4);
        // Field 2 of the first login message is the guest's open id.
        return unity(0).split("\\|")[2];
    }

    private TokenData stored(String name) {
        // In these tests the store with a null name holds the guest's own login token, while binds
        // use the bind_token store.
        return new TokenStore(controller.get(), name).loadToken();
    }

    @Test
    public void aGuestBindsTwoPlatformsRevertingOneAndCommittingTheOther() throws Exception {
        String guest = guestLogin();
        String guestToken = stored(null).accessToken;

        GarenaSdkUtil.guestBind(5);
        signIn(true);
        String vk = unity(1);
        assertTrue(vk, vk.startsWith("AppMain.OnGarenaSdkGuestBindResult(success|5|" + guest + "|"));
        // The bound token lands in the bind_token store, and the main store still holds the
        // guest's token.
        assertEquals(vk.split("\\|")[3].replace(")", ""), stored("com.ixtefen.msdk.bind_token").accessToken);
        assertEquals(guestToken, stored(null).accessToken);

        GoogleSignInClient.signedInUser = "player1";
        d.e.a_2.e(new d.e.a_2("fb-token", Long.MAX_VALUE));
        // Revert must clear the two values set just above, the pending session and the bind token.
        // Auto-login then gives the guest's own login again, with its original token.
        GarenaSdkUtil.guestBindRevert();
        await(() -> GoogleSignInClient.signedInUser == null && d.e.a_2.b() == null);
        assertNull(AppConfig.pendingSession);
        assertNull(stored("com.ixtefen.msdk.bind_token"));
        GarenaSdkUtil.autoLogin();
        assertTrue(unity(2).startsWith("AppMain.OnGarenaSdkLoginResult(success|4|" + guest + "|" + guestToken));

        GarenaSdkUtil.guestBind(1);
        signIn(true);
        String garena = unity(3);
        assertTrue(garena, garena.startsWith("AppMain.OnGarenaSdkGuestBindResult(success|1|" + guest + "|"));
        GarenaSdkUtil.guestBindCommit();
        GarenaSdkUtil.autoLogin();
        // After commit, auto-login repeats the bind result as a login result: the same fields
        // under a different message name.
        assertEquals(garena.replace("GuestBind", "Login"), unity(4));
    }

    @Test
    public void aBindEndsCanceledFailedOrNotAtAll() throws Exception {
        guestLogin();
        GarenaSdkUtil.guestBind(11);
        // Backing out of the sign-in screen reports canceled with only the platform number.
        signIn(false);
        assertEquals("AppMain.OnGarenaSdkGuestBindResult(canceled|11)", unity(1));

        connect.failPath = "/game/guest/bind";
        connect.failNext = "invalid_grant";
        GarenaSdkUtil.guestBind(6);
        signIn(true);
        assertEquals("AppMain.OnGarenaSdkGuestBindResult(failed|6)", unity(2));
        // A bind the server rejects leaves a pending session in state 7.
        assertEquals(7, AppConfig.pendingSession.state);

        AppConfig failed = AppConfig.pendingSession;
        GarenaSdkUtil.guestBind(4);
        // The condition already holds, so this await runs no looper work, and the checks below see
        // only what guestBind did at once.
        await(() -> true);
        // A bind requested while the failed one is pending leaves that session in place and sends
        // no message.
        assertEquals(failed, AppConfig.pendingSession);
        assertEquals(3, UnityPlayer.messages.size());
    }
}
