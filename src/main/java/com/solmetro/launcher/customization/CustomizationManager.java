/*
 * Coordinates one customization run and answers icon lookups from the on-disk icon cache.
 * startCustomizationFetch sets the updating flag and asks CustomizationFetcher for the server
 * data. onCustomization then updates the enabled state, clears densities the server no longer
 * lists and queues outdated icons. fetchNextIcon sends the queued icons to IconFetcher one at a
 * time, and each onIconFetched stores its result and pulls the next, until the queue is empty and
 * updating is cleared. getIcon serves the requested density or falls back to the nearest stored
 * one through a cached densityPair, which is reset whenever icons change.
 */
package com.solmetro.launcher.customization;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Pair;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.models.CustomIcon;
import com.solmetro.launcher.models.Customization;
import com.solmetro.launcher.storage2.LauncherPrefs;
import com.solmetro.launcher.storage3.BitmapStore;
import com.solmetro.launcher.util.GDUtil;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.Observable;
import com.solmetro.launcher.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class that manages state of customization service:state of last update of customization and updated icons
 */
public class CustomizationManager implements CustomizationFetcher.CustomizationCallback, IconFetcher.IconCallback {

    /**
     * The instance is created eagerly, so the hosting app context must already be available when
     * the class is first touched.
     */
    private static CustomizationManager instance = new CustomizationManager();
    /**
     * Fixed at construction from whether any server is known for the customization service. When
     * false, no fetch is ever started and isCustomizationEnabled reports false.
     */
    private final boolean configured;
    private CustomizationFetcher customizationService;
    private IconFetcher iconFetcher;
    private BaseIconCache iconCache;
    private CustomIcon currentIcon;
    private PriorityQueue<CustomIcon> pendingIcons;
    // tuple for current best global density (for UI) and best icon source density
    private Pair<UiUtils.Density, UiUtils.Density> densityPair;
    private IconComparator iconComparator;
    /**
     * Set when a fetch starts and cleared when the customization request fails or the icon queue
     * drains. startCustomizationFetch refuses to start while it is set.
     */
    private AtomicBoolean updating;
    private boolean enabled;
    /**
     * Set after the first non-null customization response, which stops any later fetch for the
     * life of this instance.
     */
    private boolean customizationReceived;

    public static CustomizationManager getInstance() {
        return instance;
    }

    private CustomizationManager() {
        Context context = HostingApp.getInstance().getContext();
        customizationService = new CustomizationFetcher(this);
        iconFetcher = new IconFetcher(this);
        densityPair = null;
        iconComparator = null;
        updating = new AtomicBoolean(false);
        customizationReceived = false;

        this.configured = isConfigured();
        iconCache = new MemoryIconCache(new BitmapStore(context, "icons"));
        enabled = LauncherPrefs.isCustomizationEnabled();
        // Without servers, the stored enabled flag and any icons from earlier runs are wiped, so
        // no stale customization is shown.
        if (!configured) {
            LauncherLog.infoTagged(this, "Customization Service", "Customization service not configured for this environment. Clear customization data if available");
            LauncherPrefs.setCustomizationEnabled(false);
            enabled = false;
            iconCache.clearAll();
        }

    }

    private Pair<UiUtils.Density, UiUtils.Density> findNearestDensities(UiUtils.Density actual) {
        if (iconCache.isEmpty()) {
            return null;
        }
        List<UiUtils.Density> densities = new ArrayList<>(iconCache.getStoredResolutions());
        // Sorting puts the stored density closest to the requested one first, so index 0 is the
        // fallback. The cache was checked to be non-empty above.
        Collections.sort(densities, new DensityComparator(actual));
        return new Pair<>(actual, densities.get(0));
    }

    /**
     * Orders densities by their enum distance from the target, capped at 2, with ties going to the
     * higher ordinal. Enum compareTo gives the ordinal difference. Example: with the target at
     * ordinal 3, ordinals 2 and 4 both score 1 and 4 comes first; ordinals 1 and 8 both score 2,
     * so 8 comes first even though it is farther away.
     */
    private static class DensityComparator implements Comparator<UiUtils.Density> {
        private final UiUtils.Density target;

        public DensityComparator(UiUtils.Density target) {
            this.target = target;
        }

        public int compareDensity(UiUtils.Density left, UiUtils.Density right) {
            int leftDiff = Math.min(Math.abs(left.compareTo(target)), 2);
            int rightDiff = Math.min(Math.abs(right.compareTo(target)), 2);
            int diff = leftDiff - rightDiff;
            return diff == 0 ? right.compareTo(left) : diff;
        }

        @Override
        public int compare(UiUtils.Density left, UiUtils.Density right) {
            return compareDensity(left, right);
        }
    }

    /**
     * Applies the density ordering to each icon's type, so the pending queue hands out the icons
     * nearest the device density first.
     */
    private static class IconComparator implements Comparator<CustomIcon> {
        private final DensityComparator densityComparator;

        public IconComparator(UiUtils.Density target) {
            densityComparator = new DensityComparator(target);
        }

        public int compareIcons(CustomIcon left, CustomIcon right) {
            return densityComparator.compareDensity(left.getType(), right.getType());
        }

        @Override
        public int compare(CustomIcon left, CustomIcon right) {
            return compareIcons(left, right);
        }
    }


    /**
     * Returns the nearest stored density for a requested one. It recomputes only when the cached
     * pair is missing, was built for another density, or points at a density that is no longer
     * stored. UNKNOWN means the cache is empty.
     */
    private UiUtils.Density resolveDensity(UiUtils.Density density) {
        // If no pair for density, or density in pair differ from given, or we has no such resolution - rebuild
        if (densityPair == null || densityPair.first != density || !iconCache.hasResolution(densityPair.second)) {
            densityPair = findNearestDensities(density);
        }
        if (densityPair == null) {
            return UiUtils.Density.UNKNOWN;
        }
        return densityPair.second;
    }

    private boolean isConfigured() {
        return !GDUtil.getServers("com.garrobex.gdservice.launcher-customization").isEmpty();
    }

    private void fetchNextIcon() {
        if (pendingIcons.isEmpty()) {
            LauncherLog.infoTagged(this,"Customization Service", "Icon set update finished");
            updating.set(false);
        } else {
            // Only one icon request is in flight at a time; the next poll happens from
            // onIconFetched.
            currentIcon = pendingIcons.poll();
            LauncherLog.infoTagged(this,"Customization Service", "Start fetching icon " + currentIcon.getName());
            iconFetcher.fetchIcon(currentIcon.getUrl());
        }
    }

    private void notifyIconsUpdated() {
        // The fallback choice can change once densities are added or removed, so the next lookup
        // recomputes it.
        densityPair = null; // Drop icon resolutions cache
        Observable.publishEvent(new Observable.Event("customization_icon_update"));
    }

    /**
     * Make icon update task for given iconset
     * Icons of the set are fetched one by one and written to disk
     * @param icons icons to write to disk set
     */
    private void startIconUpdate(PriorityQueue<CustomIcon> icons) {
        if (icons.isEmpty()) {
            return;
        }
        updating.set(true);
        pendingIcons = icons;
        LauncherLog.infoTagged(this,"Customization Service", "Icon set update started");
        fetchNextIcon();
    }

    public Drawable getIcon(UiUtils.Density density, BaseIconCache.IconVariant variant) {
        if (!iconCache.hasResolution(density)) {
            UiUtils.Density resolved = resolveDensity(density);
            LauncherLog.infoTagged(this, "Customization Service", "Icon with required density " + density
                    + " doesn't exists, using " + resolved + " as fallback");
            density = resolved;
        }
        if (density == UiUtils.Density.UNKNOWN) {
            return null;
        } else {
            return iconCache.getIcon(density, variant);
        }
    }

    @Override
    public void onIconFetched(CustomIcon icon) {
        if (icon == null || icon.getBase64Image() == null) {
            LauncherLog.debugTagged(this,"Customization Service", "Request for icon " + currentIcon.getName() + " failed");
        } else {
            LauncherLog.infoTagged(this,"Customization Service", "Request for icon " + currentIcon.getName() + " succeeded");
            byte[] decodedString = Base64.decode(icon.getBase64Image(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            if (bitmap == null) {
                LauncherLog.debugTagged(this,"Customization Service", "Decoding from Base64 for " + currentIcon.getName() + " failed.");
            } else {
                if (iconCache.storeIcon(icon.getType(), bitmap, icon.getTimestamp())) {
                    notifyIconsUpdated();
                } else {
                    LauncherLog.debugTagged(this,"Customization Service", "Storing icon " + currentIcon.getName() + " failed.");
                }
            }
        }
        // Runs on every outcome, so a failed, undecodable or unsaved icon is skipped and the queue
        // still drains.
        fetchNextIcon();
    }


    @Override
    public void onCustomization(Customization data) {
        if (data == null) {
            updating.set(false);
            return;
        }
        customizationReceived = true;
        // Check enabled state
        boolean wasEnabled = enabled;
        enabled = data.isEnabled();
        LauncherPrefs.setCustomizationEnabled(enabled);
        // Subscribers hear only the transition from enabled to disabled; enabling publishes
        // nothing here.
        if (!enabled && wasEnabled) {
            LauncherLog.infoTagged(this, "Customization Service", "Customization service disabled");
            Observable.publish(enabled, "customization_state_changed");
        }
        if (!enabled) {
            return;
        }
        // PriorityQueue rejects an initial capacity below 1, which is why an empty icon list gets
        // a floor of 1. Ordering uses the comparator built in startCustomizationFetch.
        PriorityQueue<CustomIcon> updateIcons = new PriorityQueue<>(Math.max(data.getIcons().size(), 1), iconComparator);
        // Starts as every stored density, and each density the server lists is removed below, so
        // what remains is no longer offered. Example: with d1 and d2 stored and the server listing
        // d2 and d3, d1 is cleared, d3 is queued because it is not stored, and d2 is queued only
        // if its timestamp is newer.
        Set<UiUtils.Density> existing = new HashSet<>(iconCache.getStoredResolutions());
        LauncherLog.infoTagged(this,"Customization Service", "Customization icon set update started");
        for (CustomIcon icon : data.getIcons()) {
            existing.remove(icon.getType());
            if (iconCache.needsUpdate(icon.getType(), icon.getTimestamp())) {
                updateIcons.add(icon);
            }
        }
        LauncherLog.infoTagged(this,"Customization Service", "Customization icon set update : "
                + "added/updated " + updateIcons.size() + "; " + "removed " + existing.size() + ";");
        if (!existing.isEmpty()) {
            iconCache.clearResolutions(existing);
            notifyIconsUpdated();
        }
        startIconUpdate(updateIcons);
    }

    public synchronized void startCustomizationFetch(UiUtils.Density density) {
        // The method is synchronized along with this flag check, so two callers cannot both start
        // a run.
        if (updating.get() || !needsCustomizationFetch()) {
            return;
        }
        updating.set(true);
        iconComparator = new IconComparator(density);
        customizationService.requestCustomization();
    }

    public boolean needsCustomizationFetch() {
        return configured && !customizationReceived;
    }

    public boolean isCustomizationEnabled() {
        return configured && enabled;
    }
}
