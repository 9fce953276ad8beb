/*
 * Holds one process-wide GDSocketEventsListener in a static field, with no locking. It is null
 * until set, and each set replaces the previous listener.
 */
package com.solmetro.gd.ndkproxy.net;

public class GDSocketEventsListenerHolder {

    private static GDSocketEventsListener listener;

    public static GDSocketEventsListener getListener() {
        return listener;
    }

    public static void setListener(GDSocketEventsListener listener) {
        GDSocketEventsListenerHolder.listener = listener;
    }

}
