/*
 * Maps each density to the server timestamp of its stored icon, which is the record BaseIconCache
 * uses to tell which densities exist and which are stale. It loads from a map keyed by name and
 * serializes back through toMap. Every put or remove writes the whole set to LauncherPrefs.
 */
package com.solmetro.launcher.customization;

import com.solmetro.launcher.storage2.LauncherPrefs;
import com.solmetro.launcher.util.UiUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IconTimestamps {
    private final Map<UiUtils.Density, Long> timestamps = new HashMap<>();

    public IconTimestamps(Map<String, Long> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, Long> r : map.entrySet()) {
            // Keys are written with Density.name() in toMap and read back with fromName here.
            timestamps.put(UiUtils.Density.fromName(r.getKey()), r.getValue());
        }
    }

    private void persist() {
        LauncherPrefs.saveCustomizationCacheIcons(this);
    }

    public boolean isEmpty() {
        return timestamps.isEmpty();
    }

    public boolean contains(UiUtils.Density density) {
        return timestamps.containsKey(density);
    }

    public boolean isOutdated(UiUtils.Density density, Long timestamp) {
        // Only a strictly older timestamp counts as outdated: a stored 100 against an incoming 100
        // is current, while against 101 it is outdated.
        return !contains(density) || timestamps.get(density) < timestamp;
    }

    Set<UiUtils.Density> getKeys() {
        // Returns the live key set, so it changes as entries are added or removed.
        return timestamps.keySet();
    }

    public void remove(UiUtils.Density density) {
        timestamps.remove(density);
        persist();
    }

    public void put(UiUtils.Density density, Long timestamp) {
        timestamps.put(density, timestamp);
        persist();
    }

    public Map<String, Long> toMap() {
        Map<String, Long> serialized = new HashMap<>();
        for (Map.Entry<UiUtils.Density, Long> r : timestamps.entrySet()) {
            serialized.put(r.getKey().name(), r.getValue());
        }
        return Collections.unmodifiableMap(serialized);
    }
}
