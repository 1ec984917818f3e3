/*
 * Drives PushConnection's callbacks by hand and swaps in a network thread whose handler records
 * every connect request and packet write. Each test feeds onConnected, onPacketAcked,
 * onConnectFailed or onDisconnected in a fixed order. It then compares the recorded call list with
 * the sequence the connection should have produced.
 */
package app.push.connect.service.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.connect.proto.GetGPidRequest;
import app.connection.Request;
import app.net.socket.ControlListener;
import app.net.socket.NetworkThread;
import app.prefs.PrefsStore;
import push.service.DefaultPushService;

/** PushConnection's choices: which request on which connection, fallback, retry and teardown. */
@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {
    private final List<String> calls = new ArrayList<>();
    private final List<Request> written = new ArrayList<>();
    private PushConnection connection;
    private DefaultPushService service;

    @Before
    public void setUp() {
        // Clearing PrefsStore.instance keeps a regional address saved by an earlier test from
        // reaching this one, since the first test reads that address back.
        PrefsStore.instance = null;
        service = Robolectric.buildService(DefaultPushService.class).create().get();
        // The tests act on the connection held in DefaultPushService.connection once the service
        // has been created.
        connection = DefaultPushService.connection;
        // The real network thread is stopped before it is replaced, so only the recorder below
        // sees the connection's requests.
        connection.networkThread.quit();
        ControlListener recorder = new ControlListener() {
            public void connectRegional() { calls.add("regional"); }
            public void connectAddress() { calls.add("address"); }
            public void connectFallback() { calls.add("fallback"); }
            // Each write is logged as "write <requestId>" and also kept whole, so a test can
            // decode its payload.
            public void writePacket(Request r) { calls.add("write " + r.requestId); written.add(r); }
        };
        connection.networkThread = new NetworkThread(null) {
            @Override
            public ControlListener getHandler() {
                return recorder;
            }
        };
    }

    @Test
    public void regionalConnectionAsksForRegionThenForAGpidWithoutAnOldId() throws Exception {
        // On the first connect the connection is expected to write request 19 with an empty
        // payload.
        connection.onConnected(0);
        // The ack of request 20 is what leads to the regional connect and to the address checked
        // at the end of this test.
        connection.onPacketAcked(new Request(20, ByteString.decodeHex("0a0b3132372e302e302e313a31").toByteArray()));
        // The second connect comes after the regional one. It should write request 16, whose
        // payload decodes as a GetGPidRequest signed with the device id and with no oldId.
        connection.onConnected(0);
        assertEquals(List.of("write 19", "regional", "write 16"), calls);
        assertEquals(0, written.get(0).payload.length);
        GetGPidRequest request = GetGPidRequest.ADAPTER.decode(written.get(1).payload);
        assertEquals(Long.valueOf(service.deviceId), request.sign);
        assertEquals(null, request.oldId);
        assertEquals("127.0.0.1:1", PrefsStore.getInstance().getString("REGIONAL_SERVER_ADDRESS", ""));
    }

    @Test
    public void failedRegionLookupFallsBackAndFailedAuthenticationRetriesLater() {
        // A failed connect while not authenticating must lead straight to connectFallback.
        connection.onConnectFailed(0);
        // Once authenticating, a connect failure and a disconnect ask for nothing at once. The
        // regional retry appears only after RETRY_DELAY of main-looper time.
        connection.authenticating = true;
        connection.onConnectFailed(0);
        connection.onDisconnected(1);
        assertEquals(List.of("fallback"), calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PushConnection.RETRY_DELAY));
        assertEquals(List.of("fallback", "regional"), calls);
    }

    @Test
    public void tornDownConnectionIgnoresPendingStartsAndPackets() {
        // A connect is scheduled and the callbacks are then dropped. The pending start, a late ack
        // and a late connect must all be ignored afterwards.
        connection.scheduleConnect(10);
        connection.callbacks = null;
        // Twenty seconds of looper time let the scheduled start come due, so it would show up in
        // calls if it were not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        connection.onPacketAcked(new Request(20, new byte[] {10, 0}));
        connection.onConnected(1);
        assertTrue(calls.isEmpty());
    }
}
