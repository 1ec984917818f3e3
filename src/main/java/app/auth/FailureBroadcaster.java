/*
 * Fans one login failure out to every registered listener, posting each callback as its own
 * runnable on the configuration's handler.
 */
package app.auth;

import android.os.Handler;

public class FailureBroadcaster implements Runnable {
    public final AppConfig manager;
    public final Exception error;

    @Override
    public void run() {
        for (final AppConfig.AuthListener listener : manager.callbacks) {
            Runnable eventDispatcher = new Runnable() {
                @Override
                public void run() {
                    listener.onLoginComplete(manager, error);
                }
            };
            Handler handler = manager.handler;
            // With no handler set, that listener's callback is never posted, so it hears nothing.
            if (handler != null) {
                handler.post(eventDispatcher);
            }
        }
    }

    public FailureBroadcaster(AppConfig manager, Exception error) {
        super();
        this.manager = manager;
        this.error = error;
    }
}
