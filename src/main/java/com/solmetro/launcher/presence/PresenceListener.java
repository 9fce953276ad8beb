package com.solmetro.launcher.presence;

/**
 * Listener for changes to a user's presence
 */
public interface PresenceListener {
    /**
     * Notify subscribers of a change in the user's presence
     *
     * @param pi PresenceInfo Current presence information
     */
    void onPresenceUpdate(PresenceInfo pi);
}
