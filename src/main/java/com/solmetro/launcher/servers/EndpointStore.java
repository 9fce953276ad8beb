/*
 * Keeps one cached endpoint per name in a concurrent map. The map is seeded from LauncherPrefs on
 * construction and written back through LauncherPrefs after each call that changes it. Each entry
 * carries its store time. get hides expired entries, but they stay in the map until replaced or
 * removed.
 */
package com.solmetro.launcher.servers;

import android.support.annotation.Nullable;

import com.solmetro.launcher.storage2.LauncherPrefs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class EndpointStore {
    private final Map<String, CachedEndpoint> entries;

    EndpointStore() {
        entries = new ConcurrentHashMap<>();

        Map<String, CachedEndpoint> data = LauncherPrefs.getSavedGemsServers();

        if (data != null) {
            entries.putAll(data);
        }
    }

    private CachedEndpoint wrap(ServerEndpoint endpoint) {
        return new CachedEndpoint(
                endpoint,
                System.currentTimeMillis()
        );
    }

    private void persist() {
        LauncherPrefs.saveGemsServers(entries);
    }

    void remove(String name) {
        // Saves only when something was actually removed, so removing an unknown name triggers no
        // write.
        if(entries.remove(name) != null) {
            persist();
        }
    }

    void put(String name, ServerEndpoint endpoint) {
        if(entries.containsKey(name)) {
            CachedEndpoint existing = entries.get(name);

            // Putting the same URL again while it is fresh keeps the old timestamp. For example,
            // an entry stored 20 hours ago and put again still expires 4 hours later. A different
            // URL, or an expired entry, gets a new timestamp and is saved.
            if(endpoint.getUrl().equals(existing.getEndpoint().getUrl()) && !existing.isExpired())
                return;
        }

        entries.put(name, wrap(endpoint));

        persist();
    }

    @Nullable
    ServerEndpoint get(String name) {
        CachedEndpoint stored = entries.get(name);
        return stored == null || stored.isExpired() ? null : stored.getEndpoint();
    }
}
