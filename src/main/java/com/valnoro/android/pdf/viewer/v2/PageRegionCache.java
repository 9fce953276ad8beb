/*
 * Keeps rendered page tiles in an LruCache sized by bitmap bytes, with a separate thumbnail cache
 * taking one twentieth of the same budget. When a tile leaves the LRU through eviction,
 * replacement or clearing, its live bitmap is handed to the shared BitmapPool and detached from
 * the tile, ready for reuse by later renders. Lookups, inserts and clearing all lock on the LRU
 * itself.
 */
package com.valnoro.android.pdf.viewer.v2;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.util.Printer;

/**
 * Memory cache for page region bitmaps, together with the thumbnail cache
 * and the pool of bitmaps kept for reuse
 */
public class PageRegionCache {

	private static final String TAG = "PageImageCache";
	private static int THUMBS_CACHE_RATIO = 20;

	private LruCache<String, PageBitmapRegion> mPageMemoryCache;
	private ThumbImageCache mThumbImageCache;

	//Bitmap object recycler
	//Holds bitmaps of evicted regions for reuse
	private final BitmapPool mBitmapPool;


	public PageRegionCache(int regionCacheSizeLimit) {
		init(regionCacheSizeLimit);
		mBitmapPool = new BitmapPool();
	}

	private void init(int regionCacheSizeLimit) {
		// For a limit of 20,000,000 bytes, thumbnails get 1,000,000 and region tiles the remaining
		// 19,000,000.
		int thumbCacheSize = regionCacheSizeLimit / THUMBS_CACHE_RATIO;
		mPageMemoryCache = new LruCache<String, PageBitmapRegion>(regionCacheSizeLimit - thumbCacheSize) {
			@Override
			protected int sizeOf(final String key, final PageBitmapRegion value) {
				// The cache size will be measured in bytes rather than number
				// of items.
				return getBitmapSize(value.bitmap);
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
										PageBitmapRegion oldValue, PageBitmapRegion newValue) {

				// Nulling the field passes ownership of the bitmap to the pool, so the removed
				// tile no longer refers to it.
				if (oldValue.bitmap != null && !oldValue.bitmap.isRecycled()) {
					mBitmapPool.addBitmapForReuse(oldValue.bitmap);
					oldValue.bitmap = null;
				}
				super.entryRemoved(evicted, key, oldValue, newValue);
			}
		};

		mThumbImageCache = new ThumbImageCache(thumbCacheSize);
	}

	@TargetApi(12)
	public static int getBitmapSize(final Bitmap bitmap) {
		// A 512 by 512 ARGB_8888 bitmap counts as 1,048,576 bytes on either branch.
		if (Build.VERSION.SDK_INT >= 12) {
			return bitmap.getByteCount();
		} else {

			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}

	public void addBitmapRegionToMemoryCache(String key,
											 PageBitmapRegion value) {
		synchronized (mPageMemoryCache) {
			// An existing entry is kept rather than replaced, so this path never removes a tile;
			// the lookup also marks the key as recently used.
			if (getBitmapRegionFromMemCache(key) == null) {
				mPageMemoryCache.put(key, value);
			}
		}
	}

	public PageBitmapRegion getBitmapRegionFromMemCache(String key) {
		synchronized (mPageMemoryCache) {
			return mPageMemoryCache.get(key);
		}
	}

	public void cleanup() {
		if (mPageMemoryCache != null) {
			synchronized (mPageMemoryCache) {
				mPageMemoryCache.evictAll();
			}
			mPageMemoryCache = null;
		}

		if(mBitmapPool != null)
			mBitmapPool.cleanup();

		if(mThumbImageCache != null){
			mThumbImageCache.cleanup();
			mThumbImageCache = null;
		}
	}

	public void clearRegionCache() {
		if (mPageMemoryCache != null) {
			synchronized (mPageMemoryCache) {
				mPageMemoryCache.evictAll();
			}
		}
	}

	public void clearThumbsCache() {
		if (mThumbImageCache != null) {
			mThumbImageCache.clear();
		}
	}

	/**
	 * Return the number of elements in the cache
	 */
	public int getSize() {
		// Because sizeOf is overridden, LruCache.size() returns the summed bitmap bytes of the
		// cached tiles.
		return mPageMemoryCache != null ? mPageMemoryCache.size() : 0;
	}

	public BitmapPool getBitmaPool() {
		return mBitmapPool;
	}

	public void dump(Printer pw, String prefix) {
		pw.println(prefix + this + " @ " + SystemClock.uptimeMillis());
		if(mPageMemoryCache != null)
			pw.println("Cache Elment Size:"+mPageMemoryCache.size());

		if (mBitmapPool != null)
			mBitmapPool.dump(pw, prefix);
	}

	public ThumbImageCache getThumbImageCache() {
		return mThumbImageCache;
	}

}
