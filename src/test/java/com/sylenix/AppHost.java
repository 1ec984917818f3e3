/*
 * Base class for the app tests. Before each test it clears static SDK state, starts a
 * ConnectServer and passes its URL through the connect.baseUrl system property, then starts the
 * example's providers and sets up MainActivity. After each test it stops the server. Subclasses
 * drive the app with await, unity, signIn and network, and all waiting is done by running the main
 * looper.
 */
package com.sylenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.auth.AppConfig;
import app.billing.google.PaymentManager;
import app.garena.sdk.storage.AccountStore;

import com.sylenix.example.Example;
import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.ConnectServer;

/** Starts the connect-server stand-in and MainActivity as the example does, with fresh SDK state. */
public abstract class AppHost {
    protected ConnectServer connect;
    protected ActivityController<MainActivity> controller;
    /**
     * Wall-clock time just before the app is started, for tests that check how long after start
     * something happened.
     */
    protected long startedAt;

    @Before
    public void startApp() throws Exception {
        // Static sessions, stores and Unity messages outlive a test in the same JVM, so each one
        // is reset before the app starts.
        AppConfig.activeSession = null;
        AppConfig.pendingSession = null;
        AppConfig.context = RuntimeEnvironment.getApplication();
        AccountStore.instance = null;
        PaymentManager.instance = null;
        UnityPlayer.messages.clear();
        connect = new ConnectServer();
        // The server URL is set before the providers and the activity start.
        System.setProperty("connect.baseUrl", connect.baseUrl());
        startedAt = System.currentTimeMillis();
        Example.Host.startProviders(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Stops the connect-server stand-in and forgets the signed-in user a test picked. */
    @After
    public void stopApp() {
        System.clearProperty("signin.user");
        connect.stop();
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" after 15 s of wall time. Each pass runs queued main-looper work,
        // then sleeps 10 ms so background threads can post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The next message Unity gets. */
    protected static String unity(int index) throws InterruptedException {
        // The index is zero-based: unity(0) waits for, and returns, the first message Unity got.
        await(() -> UnityPlayer.messages.size() > index);
        return UnityPlayer.messages.get(index);
    }

    /** The sign-in screen the app started last runs (or the user backs out) and answers MainActivity. */
    protected void signIn(boolean run) throws Exception {
        // Takes the activity MainActivity last started for a result. If none was started, started
        // is null and reading its intent throws.
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        Intent data = null;
        int resultCode = Activity.RESULT_CANCELED;
        if (run) {
            // Builds the screen named by that intent's component and runs it through setup, so
            // whatever result it sets during that lifecycle is passed back.
            Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), started.intent).setup().get();
            resultCode = shadowOf(screen).getResultCode();
            data = shadowOf(screen).getResultIntent();
        }
        // When the user backs out, MainActivity gets RESULT_CANCELED with no data.
        shadowOf(controller.get()).receiveResult(started.intent, resultCode, data);
    }

    protected void network(boolean on) {
        Example.Host.network(RuntimeEnvironment.getApplication(), on);
    }
}
