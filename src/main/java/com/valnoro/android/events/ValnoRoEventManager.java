/*
 * Process-wide singleton that fans events out to registered listeners. notifyEvent builds an
 * intent carrying the event action and code and calls each listener's onReceive directly on the
 * caller's thread, rather than sending a system broadcast. One lock guards the listener list for
 * adding, removing, clearing and dispatch.
 */
package com.valnoro.android.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ValnoRoEventManager {

    static final String VALNORO_EVENT_ACTION = "com.valnoro.android.event.action";
    static final String VALNORO_EVENT_CODE = "com.valnoro.android.event.eventcode";
    private static final ValnoRoEventManager mValnoRoEventManager = new ValnoRoEventManager();

    private Object mListenerNotificationLock = new Object();
    List<AbstractValnoRoEventListener> mEventListenerList = new ArrayList<AbstractValnoRoEventListener>();

    private ValnoRoEventManager() { }

    public static ValnoRoEventManager getInstance() {
        return mValnoRoEventManager;
    }

    /**
     * Duplicates are kept, so a listener added twice gets each event twice; removeListener drops
     * one occurrence per call.
     */
    public void addListener(AbstractValnoRoEventListener listener) {
        synchronized (mListenerNotificationLock) {
            mEventListenerList.add(listener);
        }
    }

    public void removeListener(AbstractValnoRoEventListener listener) {
        synchronized (mListenerNotificationLock) {
            mEventListenerList.remove(listener);
        }
    }

    public void notifyEvent(Context context, int eventCode, Bundle extras) {
        Intent intent = new Intent();
        intent.setAction(VALNORO_EVENT_ACTION);
        intent.putExtra(VALNORO_EVENT_CODE, eventCode);
        if (extras != null) {
            // Extras are copied after the code, so a bundle entry under VALNORO_EVENT_CODE would
            // replace it.
            intent.putExtras(extras);
        }

        // Dispatch holds the lock for the whole loop, so registration from other threads waits
        // until every listener has run; a listener must not change the list from inside its
        // callback.
        synchronized (mListenerNotificationLock) {
            for (AbstractValnoRoEventListener listener : mEventListenerList) {
                listener.onReceive(context, intent);
            }
        }
    }

    public void cleanupListeners() {
        synchronized (mListenerNotificationLock) {
            mEventListenerList.clear();
        }
    }
}
