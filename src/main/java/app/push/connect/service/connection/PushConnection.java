/*
 * Drives the push sequence around one NetworkThread. Event-bus messages published by the response
 * handlers move it from region lookup to authentication and then to the notification link. The
 * ConnectionCallbacks methods choose the first packet written on each new connection, and decide
 * between trying the fallback address and a delayed restart. The authenticating flag alone tells
 * the two kinds of regional connection apart, so it must be set before connectRegional is called.
 * Setting callbacks to null makes each callback method and any queued start do nothing.
 */
package app.push.connect.service.connection;

import android.content.Context;

import app.connect.proto.ConnectRequest;
import app.connect.proto.GetGPidRequest;
import app.connection.Request;
import app.dispatch.EventBus;
import app.net.socket.ConnectionCallbacks;
import app.net.socket.NetworkThread;
import app.net.socket.RequestRegistry;
import app.push.handler.MessageHandler;
import okio.ByteString;
import push.gpns.GpnsUtils;
import push.service.DefaultPushService;
import push.service.PushService;
import push.service.ResultHandler;

/**
 * Runs the push link: region lookup (19 → 20) and authentication (16 GetGPidRequest → 17) on one-shot
 * connections, then the kept link (1 ConnectRequest, then 18 pushes answered by 3 acks).
 * Failures and a lost link start the sequence again after RETRY_DELAY.
 */
public class PushConnection implements ConnectionCallbacks {
    public static final int REGION_REQUEST = 19;
    public static final int GPID_REQUEST = 16;
    public static final int CONNECT_REQUEST = 1;
    /**
     * Milliseconds between a failure and the restart of the whole sequence from region lookup.
     */
    public static final long RETRY_DELAY = 5000;

    public final Context context;
    /** Delivers the network thread's callbacks on the main thread; null once the service tears down. */
    public ResultHandler callbacks;
    public NetworkThread networkThread;
    /** Whether the next regional connection authenticates (true) or looks up the region (false). */
    public boolean authenticating;
    private Runnable pending;

    public PushConnection(Context context) {
        this.context = context;
        this.callbacks = new ResultHandler(this);
        this.networkThread = new NetworkThread(callbacks);
        networkThread.start();
        EventBus bus = PushService.eventBus;
        // The region answer and a GPID answer of 0 both lead to authentication on the regional
        // server.
        bus.subscribe("CONNECT_AUTHENTICATION_SERVER", payload -> authenticate());
        bus.subscribe("RECONNECT_WHEN_INVALID_GIP_RECEIVED", payload -> authenticate());
        // Published after a GPID answer has stored the connection address; connectAddress opens
        // the kept link, reported as type 1.
        bus.subscribe("CONNECT_NOTIFICATION_SERVER", payload -> networkThread.getHandler().connectAddress());
        // The ack built by PushMsgHandler arrives here, so it is written on the network thread's
        // current connection.
        bus.subscribe("ACK_PUSH_MSG", payload -> networkThread.getHandler().writePacket((Request) payload.data));
    }

    /** Starts the sequence with the region lookup after delayMs; replaces any pending start. */
    public void scheduleConnect(long delayMs) {
        if (callbacks == null) {
            return;
        }
        // At most one delayed start exists: a later call cancels the earlier one, so a disconnect
        // and a dropped packet arriving within RETRY_DELAY cause one restart, not two.
        if (pending != null) {
            callbacks.removeCallbacks(pending);
        }
        pending = () -> {
            pending = null;
            if (callbacks != null) {
                // Reset so the first regional connection asks for the region, not for a GPID.
                authenticating = false;
                networkThread.getHandler().connectRegional();
            }
        };
        callbacks.postDelayed(pending, delayMs);
    }

    private void authenticate() {
        // Must be set before connecting, because onConnected reads it to pick the request.
        authenticating = true;
        networkThread.getHandler().connectRegional();
    }

    @Override
    public void onConnected(int type) {
        if (callbacks == null) {
            return;
        }
        Request request;
        // Type 1 is the kept link and identifies itself with the stored connection id; any other
        // type is a regional connection whose request depends on authenticating.
        if (type == 1) {
            request = new Request(CONNECT_REQUEST, ConnectRequest.ADAPTER.encode(
                    new ConnectRequest(GpnsUtils.getConnectionId(), ByteString.EMPTY)));
        } else if (authenticating) {
            // A stored id above zero is sent as the old id; zero or below sends null, which the
            // encoding leaves out. The context must be the DefaultPushService for the cast to
            // hold.
            long oldId = GpnsUtils.getConnectionId();
            request = new Request(GPID_REQUEST, GetGPidRequest.ADAPTER.encode(new GetGPidRequest(
                    ((DefaultPushService) context).deviceId, oldId > 0 ? oldId : null, ByteString.EMPTY)));
        } else {
            request = new Request(REGION_REQUEST, new byte[0]);
        }
        networkThread.getHandler().writePacket(request);
    }

    @Override
    public void onConnectFailed(int type) {
        if (callbacks == null) {
            return;
        }
        // Only a failed region lookup tries the fallback address; a failed authentication or
        // kept-link connect waits RETRY_DELAY and restarts from region lookup.
        if (type == 0 && !authenticating) {
            networkThread.getHandler().connectFallback();
        } else {
            scheduleConnect(RETRY_DELAY);
        }
    }

    @Override
    public void onDisconnected(int type) {
        if (callbacks != null) {
            scheduleConnect(RETRY_DELAY);
        }
    }

    @Override
    public void onPacketDropped(Request packet) {
        if (callbacks != null) {
            scheduleConnect(RETRY_DELAY);
        }
    }

    @Override
    public void onPacketAcked(Request packet) {
        // An unregistered request type or a null payload is ignored.
        MessageHandler handler = RequestRegistry.handlers.get(packet.requestId);
        if (callbacks == null || handler == null || packet.payload == null) {
            return;
        }
        // Decoding or handling errors are logged and swallowed, so the link stays up.
        try {
            handler.handle(packet.payload, 0, packet.payload.length);
        } catch (Exception e) {
            android.util.Log.w("PushConnection", "bad packet " + packet.requestId, e);
        }
    }
}
