/*
 * Wraps an arbitrary object that EventBus passes to listeners when it dispatches an event.
 */
package app.dispatch.event;

public class EventPayload {
    public Object data;

    public EventPayload(Object data) {
        this.data = data;
    }
}
