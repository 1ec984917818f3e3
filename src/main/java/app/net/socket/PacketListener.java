package app.net.socket;

import app.connection.Request;

public interface PacketListener
{
    /**
     * Handle a packet that has been received.
     *
     * @param message The received packet.
     */
    void onPacketReceived(Request message);

    /**
     * An error has been encountered while reading the InputStream.
     */
    void onSocketError(int sessionId);
}
