/*
 * Holds one rectangular tile of a rendered PDF page, along with the bitmap rendered for it. A tile
 * is identified by its page number, tile rectangle, page display rectangle and scale. execute
 * fills the bitmap from a FoxitDoc, optionally rendering into a caller-supplied bitmap and copying
 * the result into one taken from a weakly held BitmapPool. render and renderScaledRegionFor then
 * draw that bitmap onto a canvas. Bitmap swaps and drawing share bitmapLockObject, while execute
 * and the dirty flag use the instance monitor; getKey builds the string the tile is cached under,
 * and compareTo orders tiles by the value given to setPriority.
 */
package com.valnoro.android.pdf.viewer.v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.valnoro.android.WDLog;
import com.valnoro.android.pdf.FoxitDoc;

import java.lang.ref.WeakReference;

public class PageBitmapRegion implements Comparable<PageBitmapRegion> {

    private static final String TAG = PageBitmapRegion.class.getName();
    /**
     * page number of this page
     */
    final int pageNumber;
    /**
     * Section of the bitmap we need in the viewport
     */
    final Rect regionRect;
    /**
     * Page Rectangle with scale
     */
    final Rect pageDisplayRect;
    /**
     * Bitmap of this region of page
     */
    Bitmap bitmap;
    /**
     * Scale of this page while rendering
     */
    public final float scaleFactor;
    /**
     * Guards bitmap in setBitmap, render and renderScaledRegionFor, so a bitmap is not recycled by
     * setBitmap while one of the draw methods is using it.
     */
    private final Object bitmapLockObject;
    /**
     * bitmap Object Recycler
     */
    private WeakReference<BitmapPool> mBitmapRecyclerRef;

    /**
     * Set by markDirty; nothing in this class ever clears it again.
     */
    private volatile boolean isPageRegionDirty;
    /**
     * Ordering value used by compareTo; lower values sort first
     */
    private double mPriority;

    /**
     * The pool is held weakly, so this region does not keep it alive; once it is gone, execute
     * falls back to allocating a fresh bitmap.
     */
    public PageBitmapRegion(final int pageNumber, final Rect regionRect, final Rect pageDisplayRect, final float scaleFactor, BitmapPool bitmapPool) {
        super();
        this.pageNumber = pageNumber;
        this.regionRect = regionRect;
        this.pageDisplayRect = pageDisplayRect;
        this.scaleFactor = scaleFactor;
        mBitmapRecyclerRef = new WeakReference<BitmapPool>(bitmapPool);
        this.bitmapLockObject = new Object();
    }

    public int getDisplayWidth() {
        return regionRect.width();
    }

    public int getDisplayHeight() {
        return regionRect.height();
    }

    /**
     * Offset of the tile inside the scaled page; with regionRect (100,200,612,712) and
     * pageDisplayRect (50,100,1050,1500) this gives 50, and getStartY gives 100.
     */
    public int getStartX() {
        return regionRect.left - pageDisplayRect.left;
    }

    public int getStartY() {
        return regionRect.top - pageDisplayRect.top;
    }

    /**
     * Width of the whole scaled page, passed to the renderer as the page size, whereas the tile
     * itself is getDisplayWidth by getDisplayHeight.
     */
    public int getXSize() {
        return pageDisplayRect.width();
    }

    public int getYSize() {
        return pageDisplayRect.height();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Recycles the bitmap held before, so a caller must not keep drawing a bitmap it passed in
     * earlier; passing null simply frees the current one.
     */
    public void setBitmap(final Bitmap bitmap) {
        synchronized (this.bitmapLockObject) {
            if (this.bitmap != null) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
            this.bitmap = bitmap;
        }

    }

    public Rect getRegionRect() {
        return regionRect;
    }

    public Rect getPageDisplayRect() {
        return pageDisplayRect;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Returns the screen area drawn, or null when there is no live bitmap, when the page rectangle
     * or scale differ from those the tile was rendered for, or when the tile lies outside
     * clipRect.
     */
    public Rect render(final Canvas canvas, final Rect clipRect,
                       final Rect currentPageDisplayRect, final float currentScale) {
        Rect rect = null;

        synchronized (bitmapLockObject) {
            if (this.bitmap != null && !bitmap.isRecycled()
                    && currentPageDisplayRect.equals(pageDisplayRect)
                    && currentScale == scaleFactor) {
                final Rect visibleRect = new Rect(this.regionRect);

                // intersect narrows visibleRect to the overlap; with regionRect (100,200,612,712)
                // and clipRect (0,0,400,400) it becomes (100,200,400,400).
                if (visibleRect.intersect(clipRect)) {
                    final Rect sourceRect = new Rect(visibleRect);

                    // Shifting by the tile origin turns screen coordinates into bitmap
                    // coordinates, here (0,0,300,200).
                    sourceRect.offset(-regionRect.left, -regionRect.top);
                    canvas.drawBitmap(this.bitmap, sourceRect, visibleRect, null);
                    rect = visibleRect;
                }
            }
            return rect;
        }


    }

    /**
     * Render the page region from the FoxitDoc into a new ARGB_8888 bitmap,
     * using bitmpRecycled as render target when its size matches the region
     *
     * @param doc
     * @return if bitmap render properly
     */
    public synchronized boolean execute(final FoxitDoc doc, Bitmap bitmpRecycled) {
        try {
            Bitmap newBitmap;
            // The supplied bitmap is used as the render target only when it is live and exactly
            // the tile size; otherwise the document allocates the bitmap itself.
            if (bitmpRecycled != null && !bitmpRecycled.isRecycled()
                    && bitmpRecycled.getHeight() == getDisplayHeight()
                    && bitmpRecycled.getWidth() == getDisplayWidth()) {
                //Recycling bitmap
                bitmpRecycled.eraseColor(0/*Color.TRANSPARENT */);
                // Negative start offsets shift the page so that the tile's top-left corner lands
                // at the bitmap origin.
                doc.renderPageOnBitmap(this.pageNumber, bitmpRecycled, getStartX() * -1, getStartY() * -1, getXSize(), getYSize());
                newBitmap = null;
                // The rendered pixels are copied into a pooled or newly created bitmap, so
                // bitmpRecycled stays with the caller and can serve the next tile.
                if (mBitmapRecyclerRef != null) {
                    BitmapPool bpool = mBitmapRecyclerRef.get();
                    newBitmap = bpool != null ? bpool.getBitmap() : null;
                }
                if (newBitmap == null) {
                    newBitmap = Bitmap.createBitmap(getDisplayWidth(), getDisplayHeight(), Bitmap.Config.ARGB_8888);
                }
                new Canvas(newBitmap).drawBitmap(bitmpRecycled, 0, 0, null);

            } else {
                newBitmap = doc.getPageBitmap(this.pageNumber, //pageIndex
                        this.getDisplayWidth(), //DisplayWidth
                        this.getDisplayHeight(), //DisplayHeight
                        getStartX() * -1, //startX in current displayArea
                        getStartY() * -1, //startY in current displayArea
                        getXSize(), //sizeX for bitmap
                        getYSize()); //sizeY for bitmap
            }

            // setBitmap recycles whatever bitmap this region held before.
            this.setBitmap(newBitmap);
            return true;
        } catch (Exception e) {
            // Any failure while rendering or allocating is logged and reported as false, and the
            // previous bitmap stays in place.
            WDLog.getLog().printStackTrace(e);
            return false;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof PageBitmapRegion)) {
            return false;
        }

        final PageBitmapRegion that = (PageBitmapRegion) o;
        // Scales are compared after truncation to int, so 1.2 and 1.9 count as equal; hashCode
        // truncates the same way, which keeps the two consistent.
        return (pageNumber == that.pageNumber
                && regionRect.equals(that.regionRect)
                && pageDisplayRect.equals(that.pageDisplayRect)
                && ((int) scaleFactor == (int) that.scaleFactor));
    }

    @Override
    public int hashCode() {
        int result = pageNumber + 31;
        result = 31 * result + regionRect.hashCode();
        result = 31 * result + pageDisplayRect.hashCode();
        result = 31 * result + ((int) scaleFactor);
        return result;
    }

    public static String getKeyForRect(Rect rect) {
        StringBuffer sb = new StringBuffer();
        sb.append(rect.left).append(",").append(rect.top).append(",").append(rect.right).append(",").append(rect.bottom);
        return sb.toString();

    }

    /**
     * Generate Unique key for each Bitmap Region
     */
    public static String getKey(int pageNumber, Rect regionRect, Rect displayRect, float scaleFactor) {
        StringBuffer sb = new StringBuffer();
        // For page 3, region (0,0,256,256), display (0,0,1000,1400) and scale 1.5 this yields
        // PR3::0,0,256,256::0,0,1000,1400#1.5.
        sb.append("PR").append(pageNumber).append("::").append(getKeyForRect(regionRect)).append("::").append(getKeyForRect(displayRect)).append("#").append(scaleFactor);
        return sb.toString();
    }

    public static String getKey(PageBitmapRegion pageRegion) {
        return getKey(pageRegion.pageNumber, pageRegion.regionRect, pageRegion.pageDisplayRect, pageRegion.scaleFactor);
    }

    public void setPriority(double mPriority) {
        this.mPriority = mPriority;
    }

    @Override
    public int compareTo(PageBitmapRegion another) {
        // Ascending priority, so a sorted collection hands out the lowest value first; equal
        // priorities compare as 0 even for different tiles.
        if (mPriority < another.mPriority) {
            return -1;
        } else if (mPriority > another.mPriority) {
            return 1;
        }
        return 0;
    }

    /**
     * Paint the region of the page for mis-match in scale
     * Return the rect for which the bitmap scale is effective
     *
     * @param canvas
     * @param curPageRegion
     * @return
     */
    public Rect renderScaledRegionFor(Canvas canvas, PageBitmapRegion curPageRegion) {
        // Returns null when there is no live bitmap, an empty rect when the rescaled tile misses
        // the current region, and otherwise the screen area painted.
        synchronized (bitmapLockObject) {
        if (!isBitmapLoaded()) {
            return null;
        }
        // Ratio from this tile's scale to the current one; at scales 1 and 2, region
        // (100,200,612,712) maps to (200,400,1224,1424).
        final float scale = curPageRegion.scaleFactor / this.scaleFactor;
        Rect rect = new Rect();
        rect.set((int) (regionRect.left * scale),
                (int) (regionRect.top * scale),
                (int) (regionRect.right * scale),
                (int) (regionRect.bottom * scale));
        // Clipping to a current region of (0,0,800,800) gives (200,400,800,800); dividing back by
        // 2 and shifting by the origin selects source (0,0,300,200) from the bitmap.
        if (rect.intersect(curPageRegion.regionRect)) {
            final Rect sourceRect = new Rect((int) (rect.left / scale),
                    (int) (rect.top / scale),
                    (int) (rect.right / scale),
                    (int) (rect.bottom / scale));
            sourceRect.offset(-regionRect.left, -regionRect.top);
            canvas.drawBitmap(this.bitmap, sourceRect, rect, null);
        } else {
            rect.setEmpty();
        }

        return rect;
        }
    }

    public boolean isBitmapLoaded() {
        return this.bitmap != null && !this.bitmap.isRecycled();
    }

    /**
     * Mark the pageRegion dirty, so that it can be removed from the
     * memory cache
     */
    public void markDirty() {
        // Locks the same monitor as execute, so marking waits until any render in progress has
        // finished.
        synchronized (this) {
            isPageRegionDirty = true;
        }

    }

    public boolean isPageRegionDirty() {
        synchronized (this) {
            return isPageRegionDirty;
        }
    }

    @Override
    public String toString() {
        return getClass().getName() + "#" + pageNumber + "," + scaleFactor + "," + regionRect.toShortString();
    }


}
