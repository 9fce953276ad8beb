/*
 * Holds one page's thumbnail bitmap and page size, renders it from the document through a shared
 * scratch bitmap, and draws it scaled into a target rectangle.
 */
package com.valnoro.android.pdf.viewer.v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.valnoro.android.pdf.FoxitDoc;

public class PageThumb {
    Bitmap thumb;
    int pageNumber;
    float sizeX;
    float sizeY;
    private int mThumbSize;
    public PageThumb(int pageNumber, float sizeX, float sizeY, int mThumbSize) {
        this.pageNumber = pageNumber;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.mThumbSize = mThumbSize;

    }

    /**
     * Includes the bitmap's hash only while a thumbnail exists, so the value changes after
     * createThumb.
     */
    @Override
    public int hashCode() {
        int prime = 31;
        int result = prime + pageNumber;
        if (thumb != null) {
            result = prime * result + thumb.hashCode();
        }
        return result;
    }

    /**
     * Page number as a string, the key ThumbImageCache uses.
     */
    public static String getKey(int page) {
        return String.valueOf(page);
    }

    /**
     * Returns false and draws nothing when there is no bitmap or it has been recycled, for example
     * after cache eviction.
     */
    public boolean render( Canvas c, Rect targetRect) {
        boolean usedThumb = false;
        if (thumb != null && !thumb.isRecycled()) {
            c.drawBitmap(thumb, null, targetRect, null);
            usedThumb = true;
        }
        return usedThumb;
    }

    /**
     * Fits the longer side to mThumbSize while keeping the aspect ratio: a 600x800 page with size
     * 128 gives ratio 0.75, so width 96 and height 128. It renders into the top-left of the
     * scratch bitmap and copies that into an exact-sized bitmap; a null or recycled scratch bitmap
     * leaves the thumbnail unchanged.
     */
    public void createThumb(FoxitDoc document, Bitmap scratchPad) {
        int thumbWidth = mThumbSize;
        int thumbHeight = mThumbSize;

        float aspectRatio = sizeX/sizeY;

        if (aspectRatio> 1) {
            thumbHeight = (int)(thumbWidth/aspectRatio);
        } else {
            thumbWidth = (int)(thumbHeight *aspectRatio);
        }
        if (scratchPad !=null && !scratchPad.isRecycled()) {
            scratchPad.eraseColor(0);
            document.renderPageOnBitmap(pageNumber, scratchPad, 0, 0, thumbWidth,thumbHeight);
            thumb = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(thumb);
            canvas.drawBitmap(scratchPad, 0, 0, null);
        }
    }
}
