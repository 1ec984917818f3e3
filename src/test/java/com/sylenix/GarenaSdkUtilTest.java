/*
 * Exercises GarenaSdkUtil's guest login, auto-login, logout and payment result routing against
 * ConnectServer, reading each outcome from the messages sent to Unity. Login results arrive as
 * AppMain.OnGarenaSdkLoginResult(status|platform|openId|token), and the helpers split them on '|'.
 * The tests check that the guest keeps one open id across logins and lost accounts, that failures
 * are reported and unknown platforms logged, and that revoked tokens vanish from the server.
 */
package com.sylenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import app.auth.AppConfig;
import app.auth.LoginClient;
import app.billing.google.PaymentListener;
import app.billing.google.PaymentManager;
import app.garena.sdk.storage.AccountStore;
import app.payment.model.PaymentStatus;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GarenaSdkUtilTest extends AppHost {

    private static String openId(String message) {
        // Field 2 of a success message is the open id: from success|4|<openId>|<token>) it returns
        // <openId>.
        return message.split("\\|")[2];
    }

    @Test
    public void guestLoginRegistersOnceAndKeepsItsOpenId() throws Exception {
        GarenaSdkUtil.login(4);
        String first = unity(0);
        assertTrue(first, first.startsWith("AppMain.OnGarenaSdkLoginResult(success|4|"));
        // Field 3 is the token with the closing parenthesis still attached, hence the replace.
        String token = first.split("\\|")[3].replace(")", "");
        // The server must know the token and tie it to the same open id.
        assertEquals(openId(first), connect.accessTokens.get(token).openId);

        GarenaSdkUtil.login(4);
        String second = unity(1);
        assertEquals(openId(first), openId(second));
        // The open id stays the same but the message differs, so the second login got a new token.
        assertNotEquals(first, second);
        // the first session's token was revoked when the second login cleared it
        await(() -> !connect.accessTokens.containsKey(token));
    }

    @Test
    public void guestAccountComesBackFromTheFallbackWhenTheAccountIsGone() throws Exception {
        GarenaSdkUtil.login(4);
        String first = unity(0);
        AccountManager accounts = AccountManager.get(controller.get());
        // With every guest account removed, the next login must still return the same open id and
        // leave exactly one account of that type.
        for (Account account : accounts.getAccountsByType(AccountStore.accountType)) {
            accounts.removeAccountExplicitly(account);
        }
        GarenaSdkUtil.login(4);
        assertEquals(openId(first), openId(unity(1)));
        assertEquals(1, accounts.getAccountsByType(AccountStore.accountType).length);
        // keys removed from the store stay removed, from the account as well as the fallback
        AccountStore store = AccountStore.getInstance();
        store.remove(store.getUidKey());
        store.remove(store.getPasswordKey());
        assertTrue(store.getAllData().isEmpty());
    }

    @Test
    public void loginFailsOfflineOnAnErrorAnswerAndIgnoresUnknownPlatforms() throws Exception {
        // Offline, the login fails, and the message carries only the status and the platform.
        network(false);
        GarenaSdkUtil.login(4);
        assertEquals("AppMain.OnGarenaSdkLoginResult(failed|4)", unity(0));

        network(true);
        // failPath and failNext make the server answer the guest token grant with server_error.
        connect.failPath = "/oauth/guest/token/grant";
        connect.failNext = "server_error";
        GarenaSdkUtil.login(4);
        assertEquals("AppMain.OnGarenaSdkLoginResult(failed|4)", unity(1));

        // Platform 2 is not supported: no Unity message follows, only an error log under the
        // SuperFight:GarenaSdkUtil tag.
        GarenaSdkUtil.login(2);
        // Runs the looper once so that any message would have arrived before the count is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, UnityPlayer.messages.size());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SuperFight:GarenaSdkUtil")) {
            logged |= item.type == Log.ERROR && item.msg.equals("login: platform not supported");
        }
        assertTrue(logged);
    }

    @Test
    public void autoLoginRestoresTheLastLoginUntilLogout() throws Exception {
        GarenaSdkUtil.autoLogin();
        // With no earlier login, autoLogin reports failed with platform 0.
        assertEquals("AppMain.OnGarenaSdkLoginResult(failed|0)", unity(0));

        GarenaSdkUtil.login(4);
        String login = unity(1);
        GarenaSdkUtil.autoLogin();
        // autoLogin resends exactly the message of the last login, token included.
        assertEquals(login, unity(2));
        String token = login.split("\\|")[3].replace(")", "");

        GarenaSdkUtil.logout();
        // After logout there is no active session, autoLogin fails again, and the old token
        // disappears from the server.
        assertNull(AppConfig.getActiveSession());
        GarenaSdkUtil.autoLogin();
        assertEquals("AppMain.OnGarenaSdkLoginResult(failed|0)", unity(3));
        await(() -> !connect.accessTokens.containsKey(token));
    }

    @Test
    public void paymentResultsReachTheListenersAndOtherCodesTheSession() throws Exception {
        List<String> heard = new ArrayList<>();
        PaymentListener listener = (status, e, state) -> heard.add(status + (e == null ? "" : " " + e.getMessage()));
        PaymentManager.getInstance().listeners.add(listener);
        // A SUCCESS result for request code 4658 must reach the listener as PROCESSED.
        Intent success = new Intent().putExtra("com.ixtefen.pay.android.extras.result", new LoginClient(LoginClient.Status.SUCCESS, "", 0, null));
        MainActivityEventDispatcher.onActivityResult(4658, -1, success);
        await(() -> heard.size() == 1);
        // The listener is added again before each result. heard grows by one entry per dispatched
        // result.
        PaymentManager.getInstance().listeners.add(listener);
        Intent error = new Intent().putExtra("com.ixtefen.pay.android.extras.result", new LoginClient(LoginClient.Status.ERROR, "declined", 402, null));
        // An ERROR result reaches the listener as CLOSED_WITH_ERROR, with its message formatted as
        // code then text: 402:declined.
        MainActivityEventDispatcher.onActivityResult(4658, 0, error);
        await(() -> heard.size() == 2);
        PaymentManager.getInstance().listeners.add(listener);
        // With no data, the error text is "Unknown error occurred", after a code prefix that the
        // test leaves open.
        MainActivityEventDispatcher.onActivityResult(4658, 0, null);
        await(() -> heard.size() == 3);
        assertEquals(PaymentStatus.PROCESSED.toString(), heard.get(0));
        assertEquals(PaymentStatus.CLOSED_WITH_ERROR + " 402:declined", heard.get(1));
        assertTrue(heard.get(2).startsWith(PaymentStatus.CLOSED_WITH_ERROR + " ") && heard.get(2).endsWith(":Unknown error occurred"));

        List<Integer> reached = new ArrayList<>();
        // This session only records the request codes handed to its onActivityResult, showing
        // which codes the dispatcher passes on.
        AppConfig session = new AppConfig(controller.get(), "1", "key", null, 3, 56221, 3, null) {
            @Override
            public void onActivityResult(android.app.Activity activity, int requestCode, int resultCode, Intent data) {
                reached.add(requestCode);
            }
        };
        AppConfig.setSession(session);
        MainActivityEventDispatcher.onActivityResult(56300, -1, null);
        MainActivityEventDispatcher.onActivityResult(777, -1, null);
        // Of the two dispatches, 56300 is not passed to the session and 777 is.
        assertEquals(List.of(777), reached);
    }
}
