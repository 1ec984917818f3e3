/*
 * Owns one socket connection at a time and does all work on it from this handler thread. Control
 * calls arrive through the NetworkEventHandler returned by getHandler. connectTo replaces the
 * connection and hands its input to a PacketReader on the executor, whose results come back
 * through ReceiveHandler onto this same looper. writePacket frames and sends a request and may arm
 * a TimeoutTimer. A reply and an expired timer both go through onPacketReceived, which cancels the
 * connection's timer and reports an ack, and outcomes are reported through ConnectionCallbacks.
 * The thread must be started before getHandler can return a handler.
 */
package app.net.socket;

import android.os.HandlerThread;
import android.os.Looper;
import android.util.Pair;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.connection.Request;
import app.connection.SocketConnection;
import app.connection.TimeoutTimer;
import app.net.socket.error.ConnectionFailedException;
import app.net.socket.error.SocketWriteException;
import app.prefs.PrefsStore;
import push.gpns.GpnsUtils;

public class NetworkThread extends HandlerThread implements ControlListener, TimeoutTimer.TimeoutCallback, PacketListener
{
    /** Threading and callbacks **/
    public final ConnectionCallbacks callbacks;
    /**
     * A single-thread executor runs one PacketReader at a time, so a newly submitted reader waits
     * until the previous one's loop returns.
     */
    public final ExecutorService executor;
    /**
     * Created lazily by getHandler and cleared by quit.
     */
    public NetworkEventHandler handler;
    /**
     * Set in onLooperPrepared; every PacketReader reports through it, so received packets and read
     * errors are handled on this thread.
     */
    public ReceiveHandler receiveHandler;

    /** IO Streams **/
    public SocketConnection connection;

    /**
     * An expired timer therefore cancels the connection's current timer, closes a connection that
     * is not active and reports onPacketAcked, all only while the connection is open.
     */
    @Override
    public void onTimeout(Request request)
    {
        // Handled the same way as a received packet.
        onPacketReceived(request);
    }

    @Override
    public void writePacket(Request request)
    {
        try
        {
            // If socket connection is closed, then drop packet and return;
            // Don't try to write to the socket.
            if (connection.isClosed())
            {
                callbacks.onPacketDropped(request);

                return;
            }

            // Frame: 4-byte little-endian length (type byte + payload), type byte, payload.
            byte[] data = request.payload;
            // Example: a 3-byte payload gives packetLength 8 and length 4, so the frame is 04 00
            // 00 00, the id byte, then the three payload bytes.
            int packetLength = data.length + 5;
            byte[] packet = new byte[packetLength];
            // Only the low 8 bits of requestId are sent.
            packet[4] = (byte) request.requestId;
            int length = packetLength - 4;
            packet[0] = (byte) (length & 0xFF);
            packet[1] = (byte) ((0xFF00 & length) >> 8);
            packet[2] = (byte) ((0xFF0000 & length) >> 16);
            packet[3] = (byte) ((length & 0xFF000000) >> 24);
            System.arraycopy(data, 0, packet, 5, data.length);

            try
            {
                connection.output.write(packet, 0, packetLength);
                connection.output.flush();
            }
            catch (Exception e)
            {
                // Closing on failure makes later writes take the closed path and be dropped at
                // once.
                connection.close();

                throw new SocketWriteException(e);
            }

            // If the request does not ask for a timeout, return after sending.
            if (!request.hasTimeout)
            {
                return;
            }

            // Start timeout timer
            TimeoutTimer timer = new TimeoutTimer(request);
            timer.callback = this;
            // Posts the timer's task after request.timeoutMillis unless its callback has been
            // cleared.
            synchronized (timer)
            {
                if (timer.callback != null)
                {
                    timer.handler.postDelayed(timer.timeoutTask, request.timeoutMillis);
                }
            }

            // Replace any pending timer of the connection.
            SocketConnection current = connection;
            // Uses the same monitor that onPacketReceived locks to read the timer; only the newest
            // request's timer stays attached, and the earlier one is cancelled.
            synchronized (current)
            {
                TimeoutTimer previous = current.timer;
                if (previous != null)
                {
                    previous.cancel();
                }
                current.timer = timer;
            }
        }
        catch (SocketWriteException e)
        {
            // Unable to write request packet.

            callbacks.onPacketDropped(request);
        }
    }

    public final void closeConnection()
    {
        if (connection != null)
        {
            connection.close();
        }
    }

    @Override
    public void connectRegional()
    {
        // Closing first keeps the old socket from staying open after connection is replaced; the
        // two methods below do the same.
        closeConnection();

        connectTo(0);
    }

    @Override
    public void connectAddress()
    {
        closeConnection();

        connectTo(1);
    }

    @Override
    public void connectFallback()
    {
        closeConnection();

        connectTo(2);
    }

    @Override
    public void onPacketReceived(Request request)
    {
        // Packets or timeouts that come in after the connection has closed are ignored and produce
        // no ack.
        if (!connection.isClosed())
        {
            SocketConnection current = connection;
            // Connections that are not kept active are closed once a packet arrives.
            if (!current.active)
            {
                current.close();
            }

            TimeoutTimer timer;
            // Read under the lock that writePacket holds while swapping timers.
            synchronized (current)
            {
                timer = current.timer;
            }
            if (timer != null)
            {
                timer.cancel();
            }

            callbacks.onPacketAcked(request);
        }
    }

    @Override
    public void onSocketError(int sessionId)
    {
        // Only an error for the current, still-open connection's session id causes a disconnect;
        // other session ids, or errors after a close, are ignored.
        if (sessionId == connection.sessionId && !connection.isClosed())
        {
            connection.close();

            callbacks.onDisconnected(connection.type);
        }
    }

    // Types: 0 = regional server, 1 = connection address, 2 = fallback server.
    public final void connectTo(int type)
    {
        switch (type)
        {
            case 0:
            {
                // Type 0 uses the stored regional address, or the built-in default when none is
                // stored, and is not kept active.
                PrefsStore store = PrefsStore.getInstance();
                Pair<String, Integer> server = GpnsUtils.parseHostAndPort(
                        store.getString("REGIONAL_SERVER_ADDRESS",
                                "relay.example:10086"
                        )
                );

                connection = new SocketConnection(server.first, server.second, type);
                connection.active = false;

                break;
            }
            case 1:
            {
                PrefsStore store = PrefsStore.getInstance();
                Pair<String, Integer> server = GpnsUtils.parseHostAndPort(store.getString("CONNECTION_ADDRESS", ""));

                connection = new SocketConnection(server.first, server.second, type);
                // Only this type stays open after a packet arrives; onPacketReceived closes the
                // others.
                connection.active = true;

                break;
            }
            case 2:
            {
                connection = new SocketConnection("relay.example",
                        10086, type
                );
                connection.active = false;

                break;
            }
            default:
            {
                connection = null;

                break;
            }
        }

        try
        {
            // The reader starts only after connect succeeds, and it carries this connection's
            // session id for later error matching.
            connection.connect();

            // Start listening for packets
            InputReader stream = new InputReader(connection.input);
            Runnable packetReader = new PacketReader(
                    connection.sessionId,
                    stream, receiveHandler
            );

            executor.submit(packetReader);

            callbacks.onConnected(type);
        }
        catch (ConnectionFailedException e)
        {
            callbacks.onConnectFailed(type);
        }
    }

    public NetworkThread(ConnectionCallbacks callbacks)
    {
        super("NETWORK_THREAD");

        this.callbacks = callbacks;
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Return implementation of {@link ControlListener}
     *
     * Calls to this interface are posted to this thread's looper through a {@link NetworkEventHandler} instance.
     *
     * @return A {@link NetworkEventHandler} instance, or null if the thread has no looper.
     */
    public ControlListener getHandler()
    {
        Looper looper = getLooper();

        if (handler == null && looper != null)
        {
            handler = new NetworkEventHandler(looper, this);
        }

        return handler;
    }

    @Override
    public void onLooperPrepared()
    {
        super.onLooperPrepared();

        // Bound to this thread's looper, so reader callbacks run here in order with control
        // messages.
        receiveHandler = new ReceiveHandler(getLooper(), this);
    }

    @Override
    public boolean quit()
    {
        if (connection != null) connection.close();

        // shutdownNow interrupts the running reader, whose loop stops when Thread.interrupted is
        // set.
        executor.shutdownNow();
        // Dropping the handler lets a later getHandler call build a new one.
        handler = null;

        return super.quit();
    }
}
