/*
 * Callback that EventBus invokes with the payload of each dispatched event.
 */
package app.dispatch;

import app.dispatch.event.EventPayload;

public interface EventListener {
    void onEvent(EventPayload payload);
}
