package com.solmetro.launcher.presence;

import android.os.Handler;

import com.solmetro.launcher.models.Contact;
import com.solmetro.launcher.util.CommUtils;
import com.solmetro.launcher.util.LauncherLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Manages presence information by holding the current presence information.
 * Also handles all subscription and unsubscription from {@link PresenceService}
 */
public class PresenceManager {

    /**
     * Created eagerly when the class loads. The first getInstance call must therefore come from a
     * thread with a Looper, because the Handlers here and in PresenceService need one.
     */
    private static PresenceManager instance = new PresenceManager();
    /**
     * Static, so every error-free contact is merged into this one shared record.
     */
    private static PresenceInfo currentInfo;

    private Set<PresenceListener> listeners = new HashSet<>();

    private final Handler handler = new Handler();

    private final PresenceService service;
    private boolean active;

    //Constructors
    private PresenceManager() {
        service = new PresenceService();
    }

    public static PresenceManager getInstance() {
        return instance;
    }

    /**
     * Update the current presence information from the contact if it has an email address
     *
     * @param contact
     */
    public synchronized void updateContact(Contact contact) {
        if (!contact.hasEmailAddress()) return;

        // Recreated lazily after clear() or after the service was found unavailable.
        currentInfo = currentInfo == null ? new PresenceInfo() : currentInfo;
        //notify presence update on the ui thread
        if (currentInfo.update(contact)) {
            notifyListeners(currentInfo, listeners);
        }
    }

    synchronized void clear() {
        currentInfo = null;
        // Unlike updates, this calls listeners directly on the caller's thread instead of going
        // through the handler.
        for (PresenceListener l : listeners) {
            l.onPresenceUpdate(null);
        }
    }


    /**
     * Add a listener to be updated when there is a change to the current user's presence information
     *
     * @param email    Login username used for the HTTP request
     * @param listener PresenceListener to be added
     */
    public synchronized void addListener(String email, PresenceListener listener) {
        // While active, adding only registers the listener. While inactive, every add refreshes
        // the subscription and every removal stops the service, whatever listeners remain.
        if (!active) {

            //If the presence service is not available, clear any old data
            if (!CommUtils.isServiceAvailable("com.solmetro.gdservice.enterprise.presence")) {
                currentInfo = null;
            }

            service.updateSubscription(email);
        }

        listeners.add(listener);
    }

    public synchronized void removeListener(PresenceListener listener) {
        if (!active) {
            service.stop();
        }

        listeners.remove(listener);
    }

    public void setActive(boolean isActive) {
        active = isActive;
    }

    public PresenceInfo getPresenceInfo() {
        return currentInfo;
    }

    /**
     * Execute listener update on the UI thread
     *
     * @param listener PresenceListener to be notified when the presence information is updated
     * @param pi       PresenceInfo The new presence information
     */
    private void postUpdate(final PresenceListener listener, final PresenceInfo pi) {
        handler.post(new Runnable() {
            public void run() {
                notifyListener(listener, pi);
            }
        });
    }

    /**
     * Execute listener's onPresenceUpdate method
     */
    private void notifyListener(PresenceListener listener, PresenceInfo pi) {
        try {
            // Each listener is posted separately. Catching here keeps a listener's exception from
            // reaching the handler's Looper.
            listener.onPresenceUpdate(pi);
        } catch (Throwable t) {
            LauncherLog.warnTagged(this, "Presence Service", "updateListener: error in onPresenceUpdate call: " + t);
        }
    }

    private void notifyListeners(PresenceInfo pi, Set<PresenceListener> listeners) {
        Iterator<PresenceListener> it = listeners.iterator();
        while (it.hasNext()) {
            PresenceListener listener = it.next();
            if (listener == null) {
                // A HashSet can hold one null entry; it is dropped here instead of being posted.
                it.remove();
            } else {
                postUpdate(listener, pi);
            }
        }
    }
}
