package push.service;

import android.os.Handler;
import android.os.Message;

import app.net.socket.ConnectionCallbacks;
import app.connection.Request;

/**
 * Moves connection callbacks onto the thread that owns this Handler's Looper and then forwards
 * them to the wrapped listener. Each callback becomes a message with a fixed code (0 acked, 1
 * connect failed, 2 disconnected, 3 dropped, 4 connected), with the request or the boxed type as
 * its object. handleMessage checks the object's type before calling the listener and swallows any
 * exception it throws, so the thread keeps running.
 */
public class ResultHandler extends Handler implements ConnectionCallbacks {
    public final ConnectionCallbacks listener;

    public ResultHandler(ConnectionCallbacks connectionCallbacks) {
        this.listener = connectionCallbacks;
    }

    @Override
    public void onPacketAcked(Request request) {
        obtainMessage(0, request).sendToTarget();
    }

    @Override
    public void onPacketDropped(Request request) {
        obtainMessage(3, request).sendToTarget();
    }

    @Override
    public void onConnected(int type) {
        // The int type is boxed to Integer for message.obj, and handleMessage unboxes it.
        obtainMessage(4, type).sendToTarget();
    }

    @Override
    public void onConnectFailed(int type) {
        obtainMessage(1, type).sendToTarget();
    }

    @Override
    public void onDisconnected(int type) {
        obtainMessage(2, type).sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        try {
            // A message whose object has the wrong type or is null is dropped without calling the
            // listener.
            switch (message.what) {
                case 0:
                    Object obj = message.obj;
                    if (obj != null && (obj instanceof Request)) {
                        Request request = (Request) obj;
                        this.listener.onPacketAcked(request);
                    }
                    break;
                case 1:
                    Object obj2 = message.obj;
                    if (obj2 != null && (obj2 instanceof Integer)) {
                        this.listener.onConnectFailed(((Integer) obj2).intValue());
                    }
                    break;
                case 2:
                    Object obj3 = message.obj;
                    if (obj3 != null && (obj3 instanceof Integer)) {
                        this.listener.onDisconnected(((Integer) obj3).intValue());
                    }
                    break;
                case 3:
                    Object obj4 = message.obj;
                    if (obj4 != null && (obj4 instanceof Request)) {
                        Request request = (Request) obj4;
                        this.listener.onPacketDropped(request);
                    }
                    break;
                case 4:
                    Object obj5 = message.obj;
                    if (obj5 != null && (obj5 instanceof Integer)) {
                        this.listener.onConnected(((Integer) obj5).intValue());
                    }
                    break;
            }
        } catch (Exception unused) {
        }
    }
}
