/*
 * Tests the socket layer against the framing helpers of PushServer. Recorder stands in for both
 * the packet listener and the connection callbacks, logging each event as a string so tests can
 * compare the order. One test feeds PacketReader a stream that returns at most three bytes per
 * read. The others start a real NetworkThread against a local ServerSocket whose address is stored
 * under the preference key the connect method reads. They then check which callbacks fire for
 * one-shot and kept connections.
 */
package app.net.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connection.Request;
import server.PushServer;

/** The frame format both ways: uint32 LE length (type + payload), type byte, payload. */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {
    static final class Recorder implements PacketListener, ConnectionCallbacks {
        /**
         * Copy-on-write lists, because the network thread adds entries while the test thread reads
         * them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<Request> packets = new CopyOnWriteArrayList<>();

        /**
         * Received and acked packets share one list, in arrival order.
         */
        public void onPacketReceived(Request r) { packets.add(r); events.add("packet " + r.requestId); }
        public void onSocketError(int sessionId) { events.add("error " + sessionId); }
        public void onDisconnected(int type) { events.add("disconnected " + type); }
        public void onConnected(int type) { events.add("connected " + type); }
        public void onPacketDropped(Request r) { events.add("dropped " + r.requestId); }
        public void onConnectFailed(int type) { events.add("failed " + type); }
        public void onPacketAcked(Request r) { packets.add(r); events.add("acked " + r.requestId); }
    }

    /**
     * Polls every 10 ms until count events arrive or ten seconds pass; it never fails itself, so
     * the assertion that follows shows a timeout.
     */
    static void awaitEvents(Recorder recorder, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (recorder.events.size() < count && System.currentTimeMillis() < end) Thread.sleep(10);
    }

    /** A running network thread whose address setting KEY points at the server. */
    static NetworkThread start(Recorder callbacks, String key, ServerSocket server) {
        NetworkThread thread = new NetworkThread(callbacks);
        thread.start();
        thread.getLooper();
        // A fresh PrefsStore replaces the static instance, so each test's address starts clean.
        app.prefs.PrefsStore.instance = new app.prefs.PrefsStore(org.robolectric.RuntimeEnvironment.getApplication());
        // The address is host:port, with the port the server got when bound to port 0.
        app.prefs.PrefsStore.instance.putString(key, "127.0.0.1:" + server.getLocalPort());
        return thread;
    }

    @Test
    public void readerJoinsSplitReadsAndLargePayloadsThenReportsEnd() throws Exception {
        byte[] big = new byte[20000];
        // Each byte holds its index modulo 256, so a payload that is shifted or cut anywhere fails
        // the array comparison.
        for (int i = 0; i < big.length; i++) big[i] = (byte) i;
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        PushServer.writeFrame(wire, 18, new byte[] {8, 7});
        PushServer.writeFrame(wire, 20, big);
        // A stream that hands out at most 3 bytes per read, as a slow socket does.
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(wire.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                // Capping len at 3 splits even the four-byte length prefix across reads.
                return super.read(b, off, Math.min(len, 3));
            }
        };
        Recorder recorder = new Recorder();
        new PacketReader(1, new InputReader(trickle), recorder).run();
        // End of stream is reported after both packets, as a socket error carrying the reader's id
        // 1.
        assertEquals(List.of("packet 18", "packet 20", "error 1"), recorder.events);
        assertArrayEquals(new byte[] {8, 7}, recorder.packets.get(0).payload);
        assertArrayEquals(big, recorder.packets.get(1).payload);
    }

    @Test
    public void threadWritesFramesAndClosesOneShotConnectionsAfterTheirAnswer() throws Exception {
        // Port 0 picks a free port on loopback, with a backlog of 1.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Recorder callbacks = new Recorder();
            NetworkThread thread = start(callbacks, "REGIONAL_SERVER_ADDRESS", server);
            thread.getHandler().connectRegional();
            try (Socket peer = server.accept()) {
                byte[] payload = new byte[300];
                payload[299] = 5;
                // A 300-byte payload makes the frame length 301, which needs more than one byte of
                // the prefix; the nonzero last byte shows the tail arrived.
                thread.getHandler().writePacket(new Request(16, payload));
                PushServer.Frame frame = PushServer.readFrame(peer.getInputStream());
                assertEquals(16, frame.type);
                assertArrayEquals(payload, frame.payload);
                // Only the first answer, type 20, is reported as acked; the type 17 frame after it
                // is not, and the one-shot connection closes.
                PushServer.writeFrame(peer.getOutputStream(), 20, new byte[] {10, 0});
                PushServer.writeFrame(peer.getOutputStream(), 17, new byte[] {8, 1});
                awaitEvents(callbacks, 2);
                assertTrue(thread.connection.isClosed());
                // A write after that close is reported as dropped rather than opening a new
                // connection.
                thread.getHandler().writePacket(new Request(3, new byte[] {8, 7}));
                awaitEvents(callbacks, 3);
                assertEquals(List.of("connected 0", "acked 20", "dropped 3"), callbacks.events);
            }
            thread.quit();
        }
    }

    @Test
    public void reconnectKeepsTheNewLinkWhenTheOldReaderEnds() throws Exception {
        Recorder callbacks = new Recorder();
        new NetworkThread(callbacks).quit();
        // Backlog 2, so both connection attempts can wait to be accepted.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
            NetworkThread thread = start(callbacks, "CONNECTION_ADDRESS", server);
            thread.getHandler().connectAddress();
            try (Socket first = server.accept()) {
                // A second connectAddress while the first link is open opens another socket.
                thread.getHandler().connectAddress();
                try (Socket second = server.accept()) {
                    // The pause lets any late event from replacing the first link arrive; the
                    // check expects two connected events and no disconnect.
                    Thread.sleep(300);
                    assertEquals(List.of("connected 1", "connected 1"), callbacks.events);
                    assertFalse(thread.connection.isClosed());
                }
                // Closing the second socket ends the current link, which must be reported as
                // disconnected 1.
                awaitEvents(callbacks, 3);
                assertEquals("disconnected 1", callbacks.events.get(2));
            }
            thread.quit();
        }
    }
}
