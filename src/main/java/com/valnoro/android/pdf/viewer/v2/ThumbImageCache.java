/*
 * LRU memory cache of page thumbnails keyed by page-number string. It measures size in bitmap
 * bytes and recycles each thumbnail's bitmap as the thumbnail leaves the cache.
 */
package com.valnoro.android.pdf.viewer.v2;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class ThumbImageCache {
    private static final String TAG = ThumbImageCache.class.getName();
    private LruCache<String,PageThumb> mThumbMemoryCache;

    /**
     * The limit is compared against the sum of sizeOf values, which are byte counts, so it bounds
     * total bytes rather than the number of thumbnails.
     */
    public ThumbImageCache(int cacheLimitCount) {
        init(cacheLimitCount);
    }


    private void init(int maxSize) {
        mThumbMemoryCache = new LruCache<String,PageThumb>(maxSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, PageThumb oldValue,PageThumb newValue) {
                if (oldValue.thumb != null && !oldValue.thumb.isRecycled()) {
                    oldValue.thumb.recycle();
                    oldValue.thumb = null;
                }
                super.entryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, PageThumb thumb) {
                // A thumbnail with no usable bitmap counts as zero bytes.
                return (thumb.thumb != null && !thumb.thumb.isRecycled()) ? getBitmapSize(thumb.thumb) : 0;
            }
        };
    }

    @TargetApi(12)
    public static int getBitmapSize(Bitmap bitmap) {
        // getByteCount exists only from API 12; older releases use row bytes times height, the
        // same byte count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }


    /**
     * The first thumbnail for a page wins; the lookup and put share one lock so two callers cannot
     * both add a thumbnail for the same page.
     */
    public void addPageThumb(PageThumb thumb) {
        synchronized(mThumbMemoryCache) {
            if (getPageThumb(thumb.pageNumber) == null) {
                mThumbMemoryCache.put(PageThumb.getKey(thumb.pageNumber), thumb);
            }
        }
    }

    public PageThumb getPageThumb(int pageNumber) {
        synchronized(mThumbMemoryCache) {
            return mThumbMemoryCache.get(PageThumb.getKey(pageNumber));
        }
    }

    /**
     * Evicts every entry, which recycles every bitmap, and then drops the cache itself.
     */
    public void cleanup() {
        synchronized(mThumbMemoryCache) {
            if (mThumbMemoryCache!= null) {
                mThumbMemoryCache.evictAll();
                mThumbMemoryCache = null;
            }
        }
    }

    public int getSize() {
        return mThumbMemoryCache!=null ? mThumbMemoryCache.size() : 0;
    }

    /**
     * Empties the cache, recycling bitmaps, but keeps it usable.
     */
    public void clear() {
        LruCache<String,PageThumb> cache = mThumbMemoryCache;
        if (cache == null) {
            return;
        }
        synchronized(cache) {
            if (mThumbMemoryCache!=null) {
                mThumbMemoryCache.evictAll();
            }
        }
    }
}
