package app.net.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.connection.Request;

public class ReceiveHandler extends Handler implements PacketListener
{
    /**
     * An implementation of the event-driven packetListener interface.
     */
    public final PacketListener target;

    public ReceiveHandler(Looper looper, PacketListener target)
    {
        super(looper);

        this.target = target;
    }

    /**
     * @see PacketListener#onPacketReceived(Request)
     */
    @Override
    public void onPacketReceived(Request message)
    {
        obtainMessage(0, message)
                .sendToTarget();
    }

    /**
     * @see PacketListener#onSocketError(int)
     */
    @Override
    public void onSocketError(int sessionId)
    {
        obtainMessage(1, sessionId)
                .sendToTarget();
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
            {
                // New packet received. Deliver this to the target.

                if (msg.obj == null)
                {
                    // No data param in this message.

                    break;
                }

                Request response = (Request) msg.obj;
                target.onPacketReceived(response);

                break;
            }
            case 1:
            {
                // Error reading from the socket.

                if (msg.obj == null)
                {
                    // No data param in this message.

                    break;
                }

                int sessionId = (int) msg.obj;
                target.onSocketError(sessionId);

                break;
            }
            default:
            {
                // Undefined opcode.

                break;
            }
        }
    }
}
