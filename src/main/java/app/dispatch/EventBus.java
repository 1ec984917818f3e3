/*
 * Routes events by name. subscribe appends a listener to the list for that name, and dispatch
 * calls each non-null listener for that name, in subscription order, with the given payload.
 */
package app.dispatch;

import app.dispatch.event.EventPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EventBus {
    public HashMap<String, ArrayList<EventListener>> listeners;

    public EventBus() {
        this.listeners = new HashMap<>();
    }

    public void dispatch(String event, EventPayload payload) {
        // An event name with no subscribers is ignored.
        if (this.listeners.containsKey(event)) {
            Iterator<EventListener> it = this.listeners.get(event).iterator();

            while (it.hasNext()) {
                EventListener listener = it.next();

                if (listener != null) {
                    listener.onEvent(payload);
                }
            }

        }
    }

    /**
     * Duplicates are not checked, so a listener subscribed twice runs twice for each dispatch.
     */
    public void subscribe(String event, EventListener listener) {
        if (this.listeners.containsKey(event)) {
            this.listeners.get(event).add(listener);
            return;
        }

        ArrayList<EventListener> arrayList = new ArrayList<>();
        arrayList.add(listener);

        this.listeners.put(event, arrayList);
    }
}
