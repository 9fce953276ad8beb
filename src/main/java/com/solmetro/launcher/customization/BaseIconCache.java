/*
 * Keeps an active and an idle PNG per screen density in a BitmapStore, with each density's server
 * timestamp held in IconTimestamps loaded from LauncherPrefs. A density counts as stored only
 * while it has a timestamp. The timestamp is written only after both bitmaps are saved, and it is
 * removed before the files are deleted. Callers ask needsUpdate before fetching, hand the result
 * to storeIcon, and read icons back through getIcon.
 */
package com.solmetro.launcher.customization;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.solmetro.launcher.storage2.LauncherPrefs;
import com.solmetro.launcher.storage3.BitmapStore;
import com.solmetro.launcher.util.BitmapUtils;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.UiUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Class for managing of cached icons.
 * Icons are stored in per-dpi files
 */
public class BaseIconCache {

    private BitmapStore iconStore;
    private IconTimestamps timestamps;

    public enum IconVariant {
        ACTIVE,
        IDLE
    }

    public BaseIconCache(BitmapStore storage) {
        this.iconStore = storage;
        timestamps = LauncherPrefs.getCustomizationCacheIcons();
    }

    /**
     * Names follow icon_<density>_<variant>.png in lower case, so each density and variant pair
     * maps to exactly one file, which storeIcon overwrites and clearResolution deletes.
     */
    private static String iconFileName(UiUtils.Density density, IconVariant variant) {
        return String.format("icon_%s_%s.png", density.name().toLowerCase(), variant.name().toLowerCase());
    }

    public Drawable getIcon(UiUtils.Density density, IconVariant variant) {
        return iconStore.readDrawable(iconFileName(density, variant));
    }

    public void clearAll() {
        // The live key set is copied first because clearResolution removes keys from the timestamp
        // map while the loop would still be walking it.
        clearResolutions(new HashSet<>(getStoredResolutions()));
    }

    public void clearResolutions(Collection<UiUtils.Density> resolutions) {
        for (UiUtils.Density resolution :resolutions) {
            clearResolution(resolution);
        }
    }

    public boolean needsUpdate(UiUtils.Density res, long timestamp) {
        // UNKNOWN is never fetched or stored, so icons of an unrecognised type are skipped.
        if (res == UiUtils.Density.UNKNOWN) {
            LauncherLog.debugTagged(this, "Customization Service", "Unknown icon resolution");
            return false;
        }
        return timestamps.isOutdated(res, timestamp);
    }

    public boolean storeIcon(UiUtils.Density density, Bitmap bitmap, long timestamp) {
        Bitmap bmpActive = BitmapUtils.drawableToBitmap(bitmap);
        // The idle variant is derived from the active bitmap, so one downloaded image yields both
        // files.
        Bitmap bmpIdle = BitmapUtils.makeTranslucent(bmpActive);
        boolean activeResult = iconStore.saveBitmap(iconFileName(density, IconVariant.ACTIVE), bmpActive);
        boolean idleResult = iconStore.saveBitmap(iconFileName(density, IconVariant.IDLE), bmpIdle);
        // The timestamp is recorded only when both saves succeed, so a half-written density stays
        // outdated and the next needsUpdate call for it returns true, which makes it fetch again.
        if (activeResult && idleResult) {
            LauncherLog.infoTagged(this, "Customization Service", "Storing icon for " + density + " result : succeeded");
            timestamps.put(density, timestamp);
            return true;
        } else {
            LauncherLog.infoTagged(this, "Customization Service", "Storing icon for " + density + " result : failed");
            return false;
        }
    }

    public Set<UiUtils.Density> getStoredResolutions() {
        return Collections.unmodifiableSet(timestamps.getKeys());
    }

    public void clearResolution(UiUtils.Density density) {
        LauncherLog.infoTagged(this, "Customization Service", "Clear customization icons for " + density);
        timestamps.remove(density);
        iconStore.deleteBitmap(iconFileName(density, IconVariant.ACTIVE));
        iconStore.deleteBitmap(iconFileName(density, IconVariant.IDLE));
    }

    public boolean isEmpty() {
        return timestamps.isEmpty();
    }

    public boolean hasResolution(UiUtils.Density density) {
        return timestamps.contains(density);
    }

}
