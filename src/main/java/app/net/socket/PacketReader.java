package app.net.socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.connection.Request;
import app.net.socket.error.SocketClosedException;

public class PacketReader implements Runnable
{
    public final PacketListener listener;

    /**
     * The session id of the connection this reader belongs to; passed to the listener when reading fails.
     */
    public final int sessionId;

    /**
     * An input stream to read packets from.
     */
    public final InputReader stream;

    public PacketReader(int sessionId, InputReader stream, PacketListener listener)
    {
        this.sessionId = sessionId;
        this.stream = stream;
        this.listener = listener;
    }

    /**
     * Reads packets until the thread is interrupted or reading fails.
     */
    public final void readLoop()
    {
        // Each packet: 4-byte little-endian length, 1 type byte, then (length - 1) payload bytes.
        for (; !Thread.interrupted(); )
        {
            try
            {
                Request response;

                try
                {
                    // Read the length indicator of the input packet.

                    byte[] lengthBuffer = stream.readFully(4);
                    int length = (lengthBuffer[0] & 0xFF) |
                            (lengthBuffer[1] & 0xFF) << 8 | (lengthBuffer[2] & 0xFF) << 16 |
                            (lengthBuffer[3] & 0xFF) << 24;

                    byte[] requestTypeBuffer = stream.readFully(1);
                    byte[] dataBuffer = readPayload(length - 1);

                    response = new Request(requestTypeBuffer[0], dataBuffer);
                }
                catch (Exception e)
                {
                    throw new SocketClosedException(e);
                }

                // Notify that a packet has been received.

                listener.onPacketReceived(response);
            }
            catch (SocketClosedException e)
            {
                listener.onSocketError(sessionId);

                return;
            }
        }
    }

    /**
     * Reads the payload in chunks so that memory grows only with the bytes actually received.
     */
    private byte[] readPayload(int length) throws IOException
    {
        final int chunkSize = 8192;

        if (length <= chunkSize)
        {
            return stream.readFully(length);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        int remaining = length;

        while (remaining > 0)
        {
            byte[] chunk = stream.readFully(Math.min(remaining, chunkSize));

            if (chunk == null)
            {
                return null;
            }

            out.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }

        return out.toByteArray();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        try
        {
            readLoop();
        }
        catch (Exception ignored)
        {
        }
    }
}
