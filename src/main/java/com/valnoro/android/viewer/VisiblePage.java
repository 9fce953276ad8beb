package com.valnoro.android.viewer;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Holds information about a currently visible page
 */
class VisiblePage {

    private final int pageIndex;

    private final RectF pageRect;

    private final Matrix pageToScreen;

    /**
     * The rectangle and matrix are stored as given, so later changes to them show up here.
     */
    public VisiblePage(int pageIndex, RectF pageRect, Matrix pageToScreen) {
        this.pageIndex = pageIndex;
        this.pageRect = pageRect;
        this.pageToScreen = pageToScreen;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public RectF getPageRect() {
        return pageRect;
    }

    /**
     * @return Matrix that transforms page coordinates to screen coordinates.
     */
    public Matrix getPageToScreen() {
        // Mapping screen taps back to page points needs the inverse of this matrix.
        return pageToScreen;
    }
}
