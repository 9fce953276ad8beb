/*
 * Singleton that forwards presence and profile data to one presence listener and one profile
 * listener. Each request first delivers whatever is available now through the same callback that
 * later updates use. Presence requests then register for further changes. A null result reaches
 * the listener as an "empty" callback. While a listener is unset, updates of that kind are dropped
 * without error.
 */
package com.solmetro.launcher.userinfo;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.presence.PresenceInfo;
import com.solmetro.launcher.presence.PresenceListener;
import com.solmetro.launcher.presence.PresenceManager;
import com.solmetro.launcher.profile.IconHolder;
import com.solmetro.launcher.profile.ProfileCache;
import com.solmetro.launcher.profile.ProfileListener;

public class UserInfoManager implements HostingApp.UserInfoExposer, PresenceListener, ProfileListener {
    /**
     * Only one listener of each kind is held, and setting a new one replaces the previous one.
     */
    private UserPresenceListener presenceListener;
    private UserProfileListener profileListener;

    public static HostingApp.UserInfoExposer getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void onPresenceUpdate(PresenceInfo presence) {
        if (presenceListener != null) {
            if (presence != null) {
                presenceListener.onUserPresenceReceived(presence.getDisplayMessage(), presence.getStatusIcon());
            } else {
                presenceListener.onUserPresenceEmpty();
            }
        }
    }

    @Override
    public void onProfileLoaded(IconHolder newProfile) {
        if (profileListener != null) {
            if (newProfile != null) {
                profileListener.onUserProfileReceived(newProfile.getLabel(), newProfile.getIcon());
            } else {
                profileListener.onUserProfileEmpty();
            }
        }
    }

    @Override
    public void requestUserPresence(String userId) {
        PresenceManager baseManager = PresenceManager.getInstance();
        // The current presence is delivered before registering, so the caller gets a value even if
        // no further update arrives.
        onPresenceUpdate(baseManager.getPresenceInfo());
        baseManager.addListener(userId, this);
    }

    @Override
    public void requestUserProfile(String userId) {
        ProfileCache cache = ProfileCache.getInstance();
        // This object is passed to the cache as its ProfileListener. Whatever getProfile returns
        // now, including null, is forwarded at once, and a null reaches the listener as
        // onUserProfileEmpty.
        IconHolder profile = cache.getProfile(userId, this);
        onProfileLoaded(profile);
    }

    @Override
    public void setUserPresenceListener(UserPresenceListener listener) {
        this.presenceListener = listener;
    }

    @Override
    public void setUserProfileListener(UserProfileListener listener) {
        this.profileListener = listener;
    }

    /**
     * Holder-class idiom: the JVM creates the instance once, on the first getInstance call, with
     * class-initialization thread safety.
     */
    private static final class InstanceHolder {
        private static final HostingApp.UserInfoExposer instance = new UserInfoManager();
    }

}
