package app.net.socket;

import app.connection.Request;

public interface ConnectionCallbacks
{
    /**
     * Connection terminated after an error while reading.
     */
    void onDisconnected(int type);

    /**
     * Connection was successful.
     */
    void onConnected(int type);

    /**
     * Packet could not be sent, either because the connection was closed or the write failed.
     */
    void onPacketDropped(Request packet);

    /**
     * Encountered error when trying to initiate the connection.
     */
    void onConnectFailed(int type);

    /**
     * Packet was delivered on an open connection; any pending timeout was cancelled.
     */
    void onPacketAcked(Request packet);
}
