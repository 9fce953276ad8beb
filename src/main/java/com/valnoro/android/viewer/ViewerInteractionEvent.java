package com.valnoro.android.viewer;

import android.graphics.PointF;

/**
 * Base class for all events that indicate a similar interaction by the user with a PDF document
 * (viewer). No matter how the viewer document is stored, transformed or displayed, the coordinate
 * systems being used for any of its properties is invariably the same.
 */
public class ViewerInteractionEvent {

    private final int pageIndex;

    private final PointF screenCoordinates;

    /**
     * Compared directly against annotation rectangles when hit testing taps on text comments.
     */
    private final PointF pageCoordinates;

    /**
     * The PointF references are stored as given, so later changes to them by the caller show up in
     * this event.
     */
    public ViewerInteractionEvent(int pageIndex, PointF screenCoordinates, PointF pageCoordinates) {
        this.pageIndex = pageIndex;
        this.screenCoordinates = screenCoordinates;
        this.pageCoordinates = pageCoordinates;
    }

    /**
     * @return Index of the zero-based page that corresponds with the current interaction
     * coordinates.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * @return Coordinates in actual screen pixels.
     */
    public PointF getScreenCoordinates() {
        return screenCoordinates;
    }

    /**
     * @return Coordinates in PDF page points
     */
    public PointF getPageCoordinates() {
        return pageCoordinates;
    }
}
