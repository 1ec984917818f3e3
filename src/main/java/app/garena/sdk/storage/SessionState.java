/*
 * Lazily created process-wide singleton holding the last item list response and a timestamp, built
 * under double-checked locking; reset zeroes the timestamp and drops the response.
 */
package app.garena.sdk.storage;

import app.net.model.ItemListResponse;

public class SessionState {
    public static volatile SessionState instance;
    public long lastUpdate = 0L;
    public ItemListResponse store;

    public static SessionState getInstance() {
        if (instance == null) {
            synchronized (SessionState.class) {
                if (instance == null) {
                    instance = new SessionState();
                }
            }
        }
        return instance;
    }

    public void reset() {
        this.lastUpdate = 0L;
        this.store = null;
    }
}
