/*
 * Serves repeated icon reads from a per-variant map that getIcon fills lazily, falling through to
 * the files in BaseIconCache on a miss. storeIcon and clearResolution evict the density from
 * memory before changing the disk, so a read after them goes back to the files.
 */
package com.solmetro.launcher.customization;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.solmetro.launcher.storage3.BitmapStore;
import com.solmetro.launcher.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon cache that keeps the drawables of the last requested density in memory.
 * Drawables of any other density are dropped when that density is requested, stored or cleared.
 */
public class MemoryIconCache extends BaseIconCache {
    private Map<IconVariant, Drawable> drawables;
    private UiUtils.Density cachedResolution;

    public MemoryIconCache(BitmapStore storage) {
        super(storage);
        drawables = new HashMap<>();
    }

    @Override
    public Drawable getIcon(UiUtils.Density density, IconVariant variant) {
        // A hit needs both the same density and that variant already loaded; the other variant is
        // read from disk on its first use.
        if (density == cachedResolution && drawables.containsKey(variant)) {
            return drawables.get(variant);
        }
        Drawable drawable = super.getIcon(density, variant);
        // A missing file is not cached, and the memory layer stays unchanged.
        if (drawable == null) {
            return null;
        }
        if (cachedResolution != density) {
            // Passing cachedResolution itself always clears the map, because evictResolution acts
            // only on the cached density.
            evictResolution(cachedResolution);
        }
        cachedResolution = density;
        drawables.put(variant, drawable);
        return drawable;
    }

    public void evictResolution(UiUtils.Density density) {
        if (density != cachedResolution) {
            return;
        }
        cachedResolution = UiUtils.Density.UNKNOWN;
        drawables.clear();
    }

    @Override
    public boolean storeIcon(UiUtils.Density density, Bitmap bitmap, long timestamp) {
        evictResolution(density);
        return super.storeIcon(density, bitmap, timestamp);
    }

    @Override
    public void clearResolution(UiUtils.Density density) {
        evictResolution(density);
        super.clearResolution(density);
    }
}
