/*
 * One page of the document in the view. It holds the page size as reported by the document, its
 * rotation and its rectangle in view coordinates, and draws the page tile by tile. render splits
 * the visible part of the page into TILE_SIZE squares and draws each tile found in the shared
 * region cache. For missing tiles it queues a load task on the worker and draws the page thumbnail
 * or a white fill in the meantime, then asks the worker to schedule if anything was queued.
 * setDisplayRect must be called before any render method, because each one copies the display
 * rectangle.
 */
package com.valnoro.android.pdf.viewer.v2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.valnoro.android.model.annotations.DocumentAnnotations;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.pdf.viewer.ViewerDevConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PDFPage {

    private int mPageNumber;
    /**
     * Page bounds in view coordinates, stored by reference. Every render method copies it before
     * intersecting, so it is never changed here.
     */
    private Rect mPageDisplayRect;
    /**
     * Page width and height as returned by the document. They stay at the constructor values until
     * loadPageDimensions runs.
     */
    private float mPageSizeX;
    private float mPageSizeY;
    private int mRotationAngle;
    /**
     * Set by loadPageDimensions. Until it is set, render only fills the visible area white.
     */
    private boolean isPageDimensionsLoaded;
    private final PageRegionCache mPageRegionCache;
    private final PageTaskWorker mPageRegionTaskWorker;
    private final Paint mPageBackgroundPaint;
    /**
     * Weak references to loaded regions used by renderUsingNearestScale. Entries whose region has
     * been collected are dropped during that scan.
     */
    private final List<WeakReference<PageBitmapRegion>> mLoadedPageRegionRefList;
    private ShapeDrawable mTileBoundaryDawable;


    public PDFPage(int pageNumber, float pageSizeX, float pageSizeY, PageRegionCache pageRegionCache, PageTaskWorker pageTaskWorker, int rotationAngle) {
        mPageNumber = pageNumber;
        mPageSizeX = pageSizeX;
        mPageSizeY = pageSizeY;
        mRotationAngle=rotationAngle;
        mPageRegionCache = pageRegionCache;
        mPageRegionTaskWorker= pageTaskWorker;
        mPageBackgroundPaint = new Paint();
        mPageBackgroundPaint.setColor(Color.WHITE);
        mTileBoundaryDawable = new ShapeDrawable(new OvalShape());
        mTileBoundaryDawable.getPaint().setColor(Color.BLACK);

        mLoadedPageRegionRefList = new ArrayList<WeakReference<PageBitmapRegion>>();

    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public Rect getDisplayRect() {
        return mPageDisplayRect;
    }

    public void setDisplayRect(Rect displayRect) {
        this.mPageDisplayRect= displayRect;

    }

    public float getSizeX() {
        return mPageSizeX;
    }

    public void setSizeX(float sizeX) {
        this.mPageSizeX = sizeX;
    }
    public float getSizeY() {
        return mPageSizeY;
    }

    public void setSizeY(float sizeY) {
        this.mPageSizeY = sizeY;
    }

    /**
     * Height over width, so a 595 by 842 page gives about 1.415. Returns 0 instead of dividing
     * when the width is 0.
     */
    public float getDocumentRatio() {
        float documentRatio = 0;
        if (mPageSizeX != 0) {
            documentRatio = mPageSizeY / mPageSizeX;
        }
        return documentRatio;
    }

    public boolean isPageDimensionsLoaded() {
        return isPageDimensionsLoaded;
    }

    public void setPageDimensionsLoaded(boolean pageDimensionsLoaded) {
        isPageDimensionsLoaded = pageDimensionsLoaded;
    }

    public void loadPageDimensions(FoxitDoc pdfDocument) {
        // With a null document, the sizes and the loaded flag stay as they were.
        if (pdfDocument != null) {

            setSizeX(pdfDocument.GetPageSizeX(getPageNumber()));
            setSizeY(pdfDocument.GetPageSizeY(getPageNumber()));

            setPageDimensionsLoaded(true);
        }
    }

    public void renderOnlyBackground(Canvas canvas, Rect targetDisplayRect) {

        Rect pageDisplayRect = new Rect(getDisplayRect());
        // intersect shrinks the copy to the visible overlap and returns false when the page is
        // off-screen, in which case nothing is drawn.
        if (pageDisplayRect.intersect(targetDisplayRect) && pageDisplayRect.height() > 0) {
            canvas.save();
            canvas.clipRect(pageDisplayRect);
            canvas.drawColor(Color.WHITE);
            canvas.restore();
        }
    }
    public void render(Canvas canvas, Rect targetDisplayRect, float zoomFactor, FoxitDoc pdfDocument, boolean onlyCacheRender, Resources resources, ValnoRoPDFView pdfView, boolean isInAdvance) {

        Rect pageDisplayRect = new Rect(getDisplayRect());
        Rect tileDisplayRect= new Rect();
        Rect renderArea = new Rect();
        // Same visibility test as renderOnlyBackground. The save and restore limit the clip to
        // this page.
        if (pageDisplayRect.intersect(targetDisplayRect) && pageDisplayRect.height() > 0) {
            canvas.save();
            boolean regionTaskAdded = false;

            // Without dimensions no tiles can be addressed, so the visible part is filled white.
            if (!isPageDimensionsLoaded()) {
                canvas.clipRect(pageDisplayRect);
                canvas.drawColor(Color.WHITE);
            } else {
                // Tile grid is computed in page coordinates
                pageDisplayRect.offset(-getDisplayRect().left, -getDisplayRect().top);

                // Integer division followed by multiplication snaps each edge down to a multiple
                // of TILE_SIZE. For example, a page-relative visible span from 300 to 700 gives
                // startX 256 and endX 512, so the tiles at 256 and 512 cover 256 to 768.
                int startX = pageDisplayRect.left / ViewerDevConfig.TILE_SIZE * ViewerDevConfig.TILE_SIZE;
                int startY = pageDisplayRect.top / ViewerDevConfig.TILE_SIZE * ViewerDevConfig.TILE_SIZE;
                int endX = pageDisplayRect.right / ViewerDevConfig.TILE_SIZE * ViewerDevConfig.TILE_SIZE;
                int endY = pageDisplayRect.bottom / ViewerDevConfig.TILE_SIZE * ViewerDevConfig.TILE_SIZE;
                // Shifted back to view coordinates before clipping, because the canvas draws in
                // view space.
                pageDisplayRect.offset(getDisplayRect().left, getDisplayRect().top);
                canvas.clipRect(pageDisplayRect);
                boolean drewEmbeddedThumb = false;
                // The thumbnail is drawn only in full render mode, before the tiles, so any tiles
                // drawn afterwards cover it.
                if(!onlyCacheRender) {
                    drewEmbeddedThumb = renderThumbnail(canvas, pageDisplayRect);
                }

                // Steps from the last tile row and column back to the first. endY and endX are
                // inclusive.
                for (int y = endY; y >= startY; y-= ViewerDevConfig.TILE_SIZE) {
                    for (int x = endX; x >= startX; x-= ViewerDevConfig.TILE_SIZE) {
                        // The tile is built in page coordinates and then moved into view space, so
                        // cache keys and tasks use view-space tile bounds.
                        tileDisplayRect.set(x, y, x + ViewerDevConfig.TILE_SIZE, y + ViewerDevConfig.TILE_SIZE);
                        tileDisplayRect.offset(getDisplayRect().left, getDisplayRect().top);
                        // The key combines page number, tile rectangle, page display rectangle and
                        // zoom. A change in zoom or page position therefore misses the cache and
                        // queues new tiles.
                        PageBitmapRegion cachedTile = mPageRegionCache.getBitmapRegionFromMemCache(PageBitmapRegion.getKey(mPageNumber, tileDisplayRect, getDisplayRect(), zoomFactor));



                        if (cachedTile == null) {
                            if (!onlyCacheRender) {
                                if (!isInAdvance) {
                                    mPageRegionTaskWorker.cleanupInAdvance();
                                }
                                // Copies are passed so the task does not share the tileDisplayRect
                                // the loop keeps reusing, or the page's own display rectangle.
                                PageBitmapRegion pageBitmapRegionTask = new PageBitmapRegion(mPageNumber, new Rect(tileDisplayRect), new Rect(getDisplayRect()), zoomFactor, mPageRegionCache.getBitmaPool());
                                // |= records whether any addBitmapRegionTask call returned true
                                // during this pass.
                                regionTaskAdded |= mPageRegionTaskWorker.addBitmapRegionTask(pageBitmapRegionTask, isInAdvance);
                                Rect mIntersectRect = new Rect(tileDisplayRect);
                                mIntersectRect.offset(-pageBitmapRegionTask.regionRect.left, -pageBitmapRegionTask.regionRect.top);

                                // A missing tile is filled white only when no thumbnail was drawn.
                                // Otherwise the thumbnail stays visible in its place.
                                if(!drewEmbeddedThumb) {
                                    canvas.drawRect(tileDisplayRect, mPageBackgroundPaint);
                                }
                            }
                        } else if (cachedTile.bitmap == null || cachedTile.bitmap.isRecycled() || !onlyCacheRender || cachedTile.isPageRegionDirty()) {
                            Rect renderRect = cachedTile.render(canvas, pageDisplayRect, mPageDisplayRect, zoomFactor);
                            if(renderRect != null) {
                                renderArea.union(renderRect);
                            }
                        }

                    }
                }
            }
            canvas.restore();

            // Scheduling is requested once per render call, after all tiles have been visited, not
            // once per tile.
            if (regionTaskAdded && mPageRegionTaskWorker != null) {

                mPageRegionTaskWorker.requestSchedule(isInAdvance);
            }
        }
    }

    public boolean renderThumbnail(Canvas canvas, Rect targetDisplayRect) {
        boolean bitmapFound = false;
        // Null when no thumbnail is cached for this page, in which case false is returned.
        PageThumb pageThumb = mPageRegionCache.getThumbImageCache().getPageThumb(mPageNumber);
        if(pageThumb != null) {
            // Given the full page rectangle rather than the visible one. The canvas clip set by
            // render keeps drawing inside the visible part.
            bitmapFound = pageThumb.render(canvas, getDisplayRect());
        }
        return bitmapFound;
    }

    /**
     * Tries to cover the target region with previously loaded regions, each drawing its scaled
     * share, and stops once the union of drawn areas equals the target. A leftover that forms a
     * single rectangle is filled white. Returns true only when the target was fully covered.
     */
    private boolean renderUsingNearestScale(Canvas canvas, PageBitmapRegion pageBitmapRegion) {
        Rect renderedRegion = new Rect();
        Rect missedRenderRegionRect = new Rect();
        boolean finalBitmapFound = false;
        for (int i = 0; i < mLoadedPageRegionRefList.size(); i++) {
            WeakReference<PageBitmapRegion> pageBitmapRegionRef = mLoadedPageRegionRefList.get(i);
            if(pageBitmapRegionRef != null && pageBitmapRegionRef.get() != null) {
                Rect renderArea = pageBitmapRegionRef.get().renderScaledRegionFor(canvas, pageBitmapRegion);
                if (renderArea != null && !renderArea.isEmpty() && renderArea.width() > 0 && renderArea.height() > 0) {
                    renderedRegion.union(renderArea);
                    if (renderedRegion.equals(pageBitmapRegion.regionRect)) {
                        finalBitmapFound = true;
                        break;
                    }
                }
            } else {
                // Cleared references are removed in place. i-- makes the next pass revisit this
                // index, which now holds the following entry.
                mLoadedPageRegionRefList.remove(i);
                i--;
            }
        }
        if (!renderedRegion.equals(pageBitmapRegion.regionRect)) {
            // The region difference gives the uncovered area, which is filled only when it is one
            // rectangle. For example, a target of 0,0,256,256 with 0,0,256,128 covered leaves
            // 0,128,256,256 to fill.
            Region missedRenderballbackRegion = new Region(pageBitmapRegion.regionRect);
            missedRenderballbackRegion.op(renderedRegion, Region.Op.DIFFERENCE);
            if (missedRenderballbackRegion.isRect()) {
                missedRenderballbackRegion.getBounds(missedRenderRegionRect);
                if (!missedRenderRegionRect.isEmpty()) {
                    if (missedRenderRegionRect.width() > 0 && missedRenderRegionRect.height() > 0) {
                        canvas.drawRect(missedRenderRegionRect, mPageBackgroundPaint);
                    }
                }
            }
        } else {
            finalBitmapFound = true;
        }
        return finalBitmapFound;
    }


    /**
     * Draws the page from a single bitmap whose coordinates are view coordinates divided by
     * zoomFactor. At zoom 2, a destination span from 100 to 300 reads source pixels 50 to 150.
     */
    public void renderFromCachedImage(Canvas canvas, Rect targetDisplayRect, Bitmap bitmap, Rect pageDisplayRect, float zoomFactor) {

        Rect mPageDisplayRect = new Rect(getDisplayRect());
        Rect pageDisplayRectCopy = new Rect(pageDisplayRect);
        Rect sourceRect = new Rect();
        // Unlike renderOnlyBackground, this also requires the page dimensions to be loaded.
        if (mPageDisplayRect.intersect(targetDisplayRect) && mPageDisplayRect.height() > 0 && isPageDimensionsLoaded()) {
            canvas.save();
            canvas.clipRect(mPageDisplayRect);
            // The whole visible page is filled white first, so areas the bitmap does not reach
            // still appear as blank page.
            canvas.drawColor(Color.WHITE);
            if (pageDisplayRectCopy.intersect(mPageDisplayRect)) {
                canvas.clipRect(pageDisplayRectCopy);
                sourceRect.set((int) (pageDisplayRectCopy.left / zoomFactor), (int) (pageDisplayRectCopy.top / zoomFactor), (int) (pageDisplayRectCopy.right / zoomFactor), (int) (pageDisplayRectCopy.bottom / zoomFactor));
                canvas.drawBitmap(bitmap, sourceRect, pageDisplayRectCopy, null);
            }
            canvas.restore();
        }
    }

    public int getRotationAngle() {
        return mRotationAngle;
    }

    public void setPageAnnotations(DocumentAnnotations pageAnnotations) {

    }

}
