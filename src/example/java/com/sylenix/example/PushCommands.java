/*
 * Handles the push commands forwarded by Example's default branch and returns false for any other
 * word, so the caller can fall back. The PushServer, the service controller and the Messenger
 * bound to the service live in static fields shared across commands; the first two are created on
 * first use, and push-stop clears the controller and the Messenger. Most commands poll the main
 * looper through settle until a condition on the server's links or acks holds or a real-time limit
 * passes, then print each link's gPid.
 */
package com.sylenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import app.prefs.PrefsStore;
import push.service.DefaultPushService;
import server.PushServer;

/**
 * The host's push commands for Example: start, bind, message and stop DefaultPushService, send the
 * local stop broadcast, and drive the push-server stand-in (push a message, revoke the gPid, drop the link).
 */
public final class PushCommands {
    static PushServer server;
    static ServiceController<DefaultPushService> service;
    static Messenger bound;
    /**
     * Replies from the service arrive on the main looper and are printed, with Bundle payloads
     * rendered by toText.
     */
    static final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj instanceof Bundle ? toText((Bundle) msg.obj) : msg.obj;
            System.out.println("push reply what=" + msg.what + (obj != null ? " " + obj : ""));
        }
    });

    public static boolean handle(Application app, String[] words) {
        try {
            switch (words[0]) {
                case "push-start":
                    // Start id 1 with no flags; create builds the service only once, so a second
                    // push-start reuses it.
                    create(app).startCommand(0, 1);
                    System.out.println("push service started; 10 s pass before it connects");
                    // idleFor advances the looper clock by 10 s so delayed connect work runs at
                    // once; settle then waits up to 5 s of real time for the server to see a link.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                    settle(() -> !server.links.isEmpty(), 5000);
                    status();
                    return true;
                case "push-bind":
                    // The binder from onBind is wrapped in a Messenger for push-message; the
                    // service is created here if it does not exist yet.
                    bound = new Messenger(create(app).get().onBind(new Intent(app, DefaultPushService.class)));
                    System.out.println("push service bound");
                    return true;
                case "push-message":
                    if (bound == null) {
                        System.out.println("push: not bound (push-bind first)");
                        return true;
                    }
                    // "push-message N" sends an empty message with what=N.
                    Message message = Message.obtain(null, Integer.parseInt(words[1]));
                    message.replyTo = replyTo;
                    bound.send(message);
                    // A condition that is never true makes settle wait the full 200 ms, giving a
                    // reply time to arrive.
                    settle(() -> false, 200);
                    return true;
                case "push-stop":
                    if (service != null) {
                        service.destroy();
                        System.out.println("push service stopped (onDestroy ran)");
                    }
                    // Both references are cleared even when no service existed, so the next
                    // push-start or push-bind creates a fresh one.
                    service = null;
                    bound = null;
                    return true;
                case "push-broadcast-stop":
                    app.sendBroadcast(new Intent("com.ixtefen.android.gpns.local").putExtra("command", 1));
                    settle(() -> false, 200);
                    // The shadow reports whether the service called stopSelf after the broadcast
                    // carrying command 1.
                    boolean stopped = service != null && shadowOf(service.get()).isStoppedBySelf();
                    System.out.println("push service stopped itself: " + stopped);
                    // A service that stopped itself is destroyed only when no client is bound, as
                    // Android keeps a bound service alive.
                    if (stopped && bound == null) {
                        service.destroy();
                        service = null;
                        System.out.println("push service destroyed (no bound client)");
                    }
                    return true;
                case "push-send": {
                    // The ack count is taken first so settle can wait for a new ack; words from
                    // the fourth on are joined as the data, and with no links the wait is 0 ms, a
                    // single pass.
                    int acks = server().acks.size();
                    String data = String.join(" ", Arrays.copyOfRange(words, 3, words.length));
                    int links = server.push(Integer.parseInt(words[1]), Integer.parseInt(words[2]), data);
                    System.out.println("push-server sent to " + links + " link(s)");
                    settle(() -> server.acks.size() > acks, links > 0 ? 5000 : 0);
                    return true;
                }
                case "push-gpid0": {
                    // With no link the old gPid reads 0; settle waits until the first link shows a
                    // different gPid.
                    long old = server().links.isEmpty() ? 0 : server.links.get(0).gPid;
                    System.out.println("push-server sent gPid 0 on " + server.sendGpidZero() + " link(s)");
                    settle(() -> !server.links.isEmpty() && server.links.get(0).gPid != old, 5000);
                    status();
                    return true;
                }
                case "push-drop":
                    System.out.println("push-server dropped " + server().dropLinks() + " link(s)");
                    // Waits up to 2 s until the connection is gone or its network thread's
                    // connection is closed, then advances the looper 5 s so the reconnect runs.
                    settle(() -> DefaultPushService.connection == null
                            || DefaultPushService.connection.networkThread.connection.isClosed(), 2000);
                    System.out.println("5 s pass before the client reconnects");
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                    settle(() -> !server.links.isEmpty(), 5000);
                    status();
                    return true;
                case "push-status":
                    status();
                    return true;
                default:
                    return false;
            }
        } catch (IOException | RemoteException | RuntimeException e) {
            System.out.println("push: " + words[0] + " failed: " + e);
            return true;
        }
    }

    /** Starts the server stand-in once, points the service at it and creates the service once. */
    private static ServiceController<DefaultPushService> create(Application app) throws IOException {
        server();
        if (service == null) {
            // The regional address is written to SERVICE_PREF with commit, which writes
            // synchronously, before the service is created.
            PrefsStore.instance = null;
            app.getSharedPreferences("SERVICE_PREF", Context.MODE_PRIVATE).edit()
                    .putString("REGIONAL_SERVER_ADDRESS", server.regionalAddress()).commit();
            service = Robolectric.buildService(DefaultPushService.class).create();
        }
        return service;
    }

    private static PushServer server() throws IOException {
        if (server == null) {
            server = new PushServer();
            System.out.println("push-server listening on " + server.regionalAddress() + " and " + server.linkAddress());
        }
        return server;
    }

    private static void status() {
        // Gives, for example, "gPid 5, gPid 7", or "none" when there is no server or no link.
        System.out.println("push-server links: " + (server == null ? "none" : server.links.stream()
                .map(l -> "gPid " + l.gPid).reduce((a, b) -> a + ", " + b).orElse("none")));
    }

    /** Idles the main looper until done or ms of real time passed, so the network thread's results arrive. */
    private static void settle(BooleanSupplier done, long ms) {
        // Idles before and after each 20 ms sleep so work posted meanwhile runs before done is
        // checked; an interrupt ends the wait early.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /**
     * Keys come in the bundle's own order; an empty bundle prints {}.
     */
    private static String toText(Bundle bundle) {
        StringBuilder text = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
        }
        return text.append('}').toString();
    }
}
