package com.belnovio.storekiosk.model;

/**
 * Event posted on the Otto bus: what happened, and the object it happened to.
 *
 * @param <T> The type of the payload.
 */
public class BroadcastEvent<T> {

    /**
     * The kinds of event the kiosk posts.
     */
    public enum EventType {
        AccountRefreshed
    }

    private final EventType mEventType;
    private final T mPayload;

    public BroadcastEvent(EventType eventType, T payload) {
        this.mEventType = eventType;
        this.mPayload = payload;
    }

    public EventType getEventType() {
        return mEventType;
    }

    public T getPayload() {
        return mPayload;
    }
}
