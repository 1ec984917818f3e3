/*
 * Turns each ControlListener call into a Handler message on the given looper, and when the looper
 * processes that message it calls the same method on the wrapped listener. Callers on any thread
 * can therefore ask for connects and writes, and the work runs in order on the looper's thread.
 * The write message carries the Request as its object, while the connect messages carry none.
 */
package app.net.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.connection.Request;

public class NetworkEventHandler extends Handler implements ControlListener
{
    /**
     * NetworkThread.getHandler passes itself here, so dispatched calls reach the thread that owns
     * the connection.
     */
    public final ControlListener listener;

    // Message codes: 0 = write packet, 1 = connection address, 2 = regional server, 3 = fallback server.
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 2:
            {
                listener.connectRegional();

                break;
            }
            case 1:
            {
                listener.connectAddress();

                break;
            }
            case 3:
            {
                listener.connectFallback();

                break;
            }
            case 0:
            {
                // A write message without a Request is dropped without calling the listener.
                if (msg.obj == null)
                {
                    break;
                }

                Request packet = (Request) msg.obj;
                listener.writePacket(packet);

                break;
            }
        }
    }

    public NetworkEventHandler(Looper looper, ControlListener listener)
    {
        super(looper);

        this.listener = listener;
    }

    @Override
    public void connectRegional()
    {
        obtainMessage(2, null)
                .sendToTarget();
    }

    @Override
    public void connectAddress()
    {
        obtainMessage(1, null)
                .sendToTarget();
    }

    @Override
    public void connectFallback()
    {
        obtainMessage(3, null)
                .sendToTarget();
    }

    @Override
    public void writePacket(Request request)
    {
        obtainMessage(0, request)
                .sendToTarget();
    }
}
