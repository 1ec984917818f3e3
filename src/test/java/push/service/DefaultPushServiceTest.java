package push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.prefs.PrefsStore;
import server.PushServer;

/** The push service's jobs, run against the push-server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DefaultPushServiceTest {
    private Application app;
    private PushServer server;
    private ServiceController<DefaultPushService> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Nulling these static fields keeps this test from starting with the store or connection a
        // previous test left behind.
        PrefsStore.instance = null;
        DefaultPushService.connection = null;
        server = new PushServer();
        // commit() writes synchronously, so the address is stored before the service reads it.
        app.getSharedPreferences("SERVICE_PREF", Context.MODE_PRIVATE).edit()
                .putString("REGIONAL_SERVER_ADDRESS", server.regionalAddress()).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test already destroyed its service itself, as
        // localCommandBroadcastStopsTheService does, so it is not destroyed twice.
        if (controller != null) {
            controller.destroy();
        }
        server.close();
    }

    /**
     * Polls the condition, idling the main looper on each turn so that posted work runs, then
     * sleeps 10 ms. The test fails once 10 seconds have passed without the condition holding.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    private List<Intent> broadcasts(String action) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    private void startAndLink() throws InterruptedException {
        controller = Robolectric.buildService(DefaultPushService.class).create().startCommand(0, 1);
        // Moves the main looper's clock 10 seconds ahead so that delayed connect work runs; await
        // then waits for the background link to reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> server.links.size() == 1);
    }

    private long lastGpid() {
        List<Intent> updates = broadcasts("com.ixtefen.android.gpns.GPID_UPDATE");
        // The gpid of the most recent GPID_UPDATE broadcast, or -1 if it lacks the extra; with no
        // such broadcast, get throws.
        return updates.get(updates.size() - 1).getLongExtra("gpid_update_intent_extra_gpid", -1);
    }

    @Test
    public void startedServiceLinksDeliversAndAcksMessages() throws Exception {
        startAndLink();
        assertEquals(server.links.get(0).gPid, lastGpid());
        assertTrue(server.received.get(0).startsWith("19"));
        server.push(42, 7, "{\"t\":\"hi\"}");
        await(() -> server.acks.size() == 1);
        server.push(42, 8, "second");
        await(() -> server.acks.size() == 2);
        // A repeated id 8 and a push for app 99 are still acked, giving acks 7, 8, 8, 9, but
        // neither yields a NOTIFICATION_RECEIVE broadcast, so only 2 are received.
        server.push(42, 8, "second");
        server.push(99, 9, "nobody");
        await(() -> server.acks.size() == 4);
        assertEquals(List.of(7, 8, 8, 9), server.acks);
        List<Intent> received = broadcasts("com.ixtefen.android.gpns.NOTIFICATION_RECEIVE");
        assertEquals(2, received.size());
        assertEquals("{\"t\":\"hi\"}", received.get(0).getStringExtra("DATA"));
        assertEquals("second", received.get(1).getStringExtra("DATA"));
        // The delivery broadcast is limited to the app's own package.
        assertEquals(app.getPackageName(), received.get(1).getPackage());
    }

    @Test
    public void gpidZeroAuthenticatesAgain() throws Exception {
        startAndLink();
        long first = lastGpid();
        server.sendGpidZero();
        // Waits until the single link carries a gPid other than the first one, that is, until the
        // service has authenticated again, and its broadcast gpid must follow.
        await(() -> server.links.size() == 1 && server.links.get(0).gPid != first);
        assertEquals(server.links.get(0).gPid, lastGpid());
        server.push(42, 1, "after");
        await(() -> server.acks.size() == 1);
    }

    @Test
    public void lostLinkIsReconnected() throws Exception {
        startAndLink();
        server.dropLinks();
        // Reaches through the static connection to its network thread's socket to see that the
        // drop was noticed.
        await(() -> DefaultPushService.connection.networkThread.connection.isClosed());
        // the retry is posted after the close is seen, so time passes until the link is back
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return server.links.size() == 1;
        });
        server.push(42, 2, "again");
        await(() -> server.acks.size() == 1);
    }

    @Test
    public void boundClientGetsRegistrationIdPingAndStop() throws Exception {
        startAndLink();
        List<Message> replies = new ArrayList<>();
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        Messenger service = new Messenger(controller.get().onBind(new Intent(app, DefaultPushService.class)));
        // Requests 0, 9991 and 9993 each carry the reply messenger. They are answered with what 1
        // (holding the registration bundle), 2 and 3 in that order, and afterwards the service has
        // stopped itself.
        for (int what : new int[] {0, 9991, 9993}) {
            Message message = Message.obtain(null, what);
            message.replyTo = replyTo;
            service.send(message);
        }
        // Replies are posted to a main-looper handler, so they only arrive once the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, replies.size());
        Bundle registration = (Bundle) replies.get(0).obj;
        assertEquals(1, replies.get(0).what);
        assertEquals(String.valueOf(lastGpid()), registration.getString("REGISTRATION_ID"));
        assertEquals(4, registration.getInt("key_service_version"));
        assertEquals(2, replies.get(1).what);
        assertEquals(3, replies.get(2).what);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void localCommandBroadcastStopsTheService() {
        controller = Robolectric.buildService(DefaultPushService.class).create();
        // Command 0 leaves the service running, while command 1 makes it stop itself.
        app.sendBroadcast(new Intent("com.ixtefen.android.gpns.local").putExtra("command", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        app.sendBroadcast(new Intent("com.ixtefen.android.gpns.local").putExtra("command", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Destroyed here and nulled so that tearDown skips it.
        controller.destroy();
        controller = null;
    }

    @Test
    public void startedOfflineConnectsWhenTheNetworkReturns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks both mobile and Wi-Fi as disconnected before the service starts.
        setNetwork(cm, false);
        controller = Robolectric.buildService(DefaultPushService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Thirty simulated seconds plus a short real pause give any connect attempt time to reach
        // the server; nothing received shows that an offline start stays idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(200);
        assertTrue(server.received.isEmpty());
        setNetwork(cm, true);
        // Only this connectivity broadcast, sent once the network is back, leads to the link.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> server.links.size() == 1);
    }

    private static void setNetwork(ConnectivityManager cm, boolean connected) {
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Arguments are the detailed state, the type, subtype 0, available = true, and the
            // coarse state.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }
}
