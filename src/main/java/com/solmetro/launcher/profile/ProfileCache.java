/*
 * A process-wide singleton that caches the user profile for one day and passes lookup results to
 * every registered listener. getProfile returns the stored profile right away. It starts a
 * ProfileRequest only when no request is in flight and the last fetch is more than a day old.
 * onProfileLoaded clears the in-flight marker, stamps the fetch time and notifies all listeners.
 * When the directory service is unavailable, the stored profile is cleared and null is returned.
 */
package com.solmetro.launcher.profile;

import com.solmetro.launcher.storage2.UserProfile;
import com.solmetro.launcher.util.CommUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Caches the user information
 */
public class ProfileCache implements ProfileListener {

    private static final long cacheDurationMillis = TimeUnit.DAYS.toMillis(1);
    private final Set<ProfileListener> listeners = new HashSet<>();
    private ProfileRequest profileRequest;
    private long lastFetchTime = 0;

    /**
     * Holder-class idiom: the instance is created on the first getInstance call, and class
     * initialization is thread-safe.
     */
    private static final class InstanceHolder {
        private static final ProfileCache INSTANCE = new ProfileCache();
    }

    private ProfileCache() { }

    public static ProfileCache getInstance() {
        return ProfileCache.InstanceHolder.INSTANCE;
    }

    //Private methods
    private void startProfileRequest(String account) {
        profileRequest = new ProfileRequest(account, this);
        profileRequest.requestProfile();
    }

    private boolean isCacheExpired() {
        // A non-null profileRequest means a lookup is already running, so a second one is never
        // started. After clearCache resets lastFetchTime to 0, the cache counts as expired.
        // Example: if the last fetch was at T, a call at T+23h returns the cached profile, while a
        // call at T+25h starts a new request.
        return profileRequest == null && (System.currentTimeMillis() - lastFetchTime) > cacheDurationMillis;
    }

    private void clearCache() {
        UserProfile.getInstance().clearProfile();
        lastFetchTime = 0;
    }

    public synchronized IconHolder getProfile(String account, ProfileListener listener) {
        if (!CommUtils.isServiceAvailable("com.solmetro.gdservice.enterprise.directory")) {
            clearCache();
            return null;
        }

        // Listeners are held in a set, so adding the same listener twice notifies it only once. A
        // listener stays registered until removeListener is called.
        listeners.add(listener);
        if (isCacheExpired()) {
            startProfileRequest(account);
        }
        return UserProfile.getInstance().getProfile();
    }

    @Override
    public void onProfileLoaded(IconHolder holder) {
        profileRequest = null;
        lastFetchTime = System.currentTimeMillis();
        for (ProfileListener listener : listeners) {
            listener.onProfileLoaded(holder);
        }
    }

    public void removeListener(ProfileListener listener) {
        listeners.remove(listener);
    }

}
