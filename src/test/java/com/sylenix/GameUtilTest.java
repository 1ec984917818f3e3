/*
 * Calls each GameUtil helper once against the running MainActivity and checks its effect. This
 * covers asset lookup and copy, the files directory, the clipboard, network callback registration,
 * SDK level, metadata, telephony values, network info with the network on and off, and an app
 * restart.
 */
package com.sylenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sylenix.example.Example;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class GameUtilTest extends AppHost {

    @Test
    public void eachCallDoesItsJobOnTheHost() throws Exception {
        MainActivity activity = controller.get();
        // example.txt must be present among the test assets and hold the text checked below.
        assertTrue(GameUtil.checkAssetExists("example.txt"));
        assertFalse(GameUtil.checkAssetExists("missing.txt"));
        assertEquals("hello asset\n", GameUtil.readStringAsset("example.txt"));
        File target = new File(GameUtil.getAppFilesDir(), "copy.txt");
        GameUtil.copyAsset("example.txt", target.getPath());
        assertEquals("hello asset\n", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
        assertEquals(activity.getFilesDir().getAbsolutePath(), GameUtil.getAppFilesDir());

        GameUtil.copyToClipboard("copied");
        // Runs the main looper before reading the clipboard, so a copy posted to that looper has
        // already happened.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        GameUtil.enableDualChannelNetwork();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // One call is expected to leave exactly one callback registered with ConnectivityManager.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());

        assertEquals(35, GameUtil.getAndroidSdkInt());
        // A missing metadata key gives an empty string rather than null.
        assertEquals("", GameUtil.getApplicationMetaData("no.such.key"));

        ShadowTelephonyManager telephony = shadowOf(activity.getSystemService(android.telephony.TelephonyManager.class));
        telephony.setImei("356938035643809");
        telephony.setNetworkOperatorName("Carrier");
        assertEquals("356938035643809", GameUtil.getImei());
        // The network switch decides whether getNetworkInfo has a "network" entry. The operator
        // name comes from the shadowed TelephonyManager set above.
        network(true);
        HashMap<String, String> info = GameUtil.getNetworkInfo();
        assertEquals("Carrier", info.get("telecom_oper"));
        assertNotNull(info.get("network"));
        network(false);
        assertFalse(GameUtil.getNetworkInfo().containsKey("network"));

        // trapExit is expected to turn the exit inside restartApplication into a
        // SecurityException. The security manager is reset in finally so that later tests run
        // without it.
        Example.Host.trapExit();
        try {
            GameUtil.restartApplication();
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            System.setSecurityManager(null);
        }
        // The restart must relaunch MainActivity in a new, cleared task.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }
}
