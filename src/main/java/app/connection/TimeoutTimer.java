/*
 * Pairs a Request with a Handler and a task that closes the network thread's connection and then
 * passes the request to the callback. cancel removes that task from the handler, but only when a
 * callback is set.
 */
package app.connection;

import android.os.Handler;

import app.net.socket.NetworkThread;

public class TimeoutTimer {
    public final Handler handler;

    public interface TimeoutCallback {
        void onTimeout(Request request);
    }

    public TimeoutCallback callback;
    public final Request request;

    // On timeout, closes the connection and hands the request back to the network thread.
    public Runnable timeoutTask = new Runnable() {
        public void run() {
            TimeoutCallback callback = TimeoutTimer.this.callback;
            if (callback != null) {
                Request timedOut = TimeoutTimer.this.request;
                // The callback must be a NetworkThread, because its connection is closed before
                // onTimeout runs.
                NetworkThread networkThread = (NetworkThread) callback;
                networkThread.connection.close();
                callback.onTimeout(timedOut);
            }
        }
    };

    public TimeoutTimer(Request request) {
        this.request = request;
        // The no-argument Handler binds to the looper of the thread that constructs this timer.
        this.handler = new Handler();
    }

    public synchronized void cancel() {
        if (this.callback != null) {
            this.handler.removeCallbacks(this.timeoutTask);
        }
    }
}
