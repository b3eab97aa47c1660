package com.belnovio.partnersdk.utilities;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one event bus of the application. Events may be posted from any thread; subscribers are
 * called on the thread that posts.
 */
public class OttoBusManager {
    private static OttoBusManager mInstance = null;

    private final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static synchronized OttoBusManager getInstance() {
        if (mInstance == null) {
            mInstance = new OttoBusManager();
        }
        return mInstance;
    }

    private OttoBusManager() {
    }

    public void post(Object event) {
        bus.post(event);
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }
}
