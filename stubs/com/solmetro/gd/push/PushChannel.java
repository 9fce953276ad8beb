// Stand-in for the secure-container platform's push channel. The platform's push service is not rebuilt: a
// channel never opens (GDConnectivityManager reports no push channel), so connect() leaves it as it is and
// disconnect() closes it. Events would arrive as broadcasts with the channel's action and the extras read below.
package com.solmetro.gd.push;

import android.content.Intent;
import android.content.IntentFilter;

public class PushChannel {

    public enum EventType { Open, Message, Close, PingFail, Error }

    private static final String EXTRA_EVENT = "com.solmetro.gd.push.event";
    private static final String EXTRA_TOKEN = "com.solmetro.gd.push.token";
    private static final String EXTRA_PING_FAIL = "com.solmetro.gd.push.pingFail";
    private static final String EXTRA_ERROR = "com.solmetro.gd.push.error";

    private final String action;
    private PushChannelState state = PushChannelState.None;

    public PushChannel(String action) {
        this.action = action;
    }

    public IntentFilter prepareIntentFilter() {
        return new IntentFilter(action);
    }

    public void connect() {
    }

    public void disconnect() {
        state = PushChannelState.Closed;
    }

    public PushChannelState getState() {
        return state;
    }

    public static EventType getEventType(Intent intent) {
        return EventType.valueOf(intent.getStringExtra(EXTRA_EVENT));
    }

    public static String getToken(Intent intent) {
        return intent.getStringExtra(EXTRA_TOKEN);
    }

    public static int getPingFailCode(Intent intent, int defaultValue) {
        return intent.getIntExtra(EXTRA_PING_FAIL, defaultValue);
    }

    public static int getErrorCode(Intent intent, int defaultValue) {
        return intent.getIntExtra(EXTRA_ERROR, defaultValue);
    }
}
