/*
 * A freehand drawing annotation: a list of FreeDrawnElements plus line width, opacity and two
 * display flags on top of the base fields. Only width and elements come through the constructor,
 * so opacity starts at 0.0f and the border and tap flags at false until their setters run.
 */
package com.valnoro.android.model.annotations;

import com.valnoro.android.model.ColorDto;
import com.valnoro.android.model.FreeDrawnElements;

import java.util.List;

public class FreeDrawing extends AbsBaseAnnotation {

    private List<FreeDrawnElements> mFreeElements;
    private int mLineWidth;
    /**
     * Not set by the constructor, so it stays 0.0f until setLineOpacity is called.
     */
    private float mLineOpacity;
    private boolean isDisplayBorderRect;
    private boolean isTap;

    public FreeDrawing(ColorDto annotationColor, Rectangle rectangle, int lineWidth,
                       List<FreeDrawnElements> freeDrawnElements, final long localEntityId, final int pageNumber) {
        super(annotationColor, rectangle, localEntityId, pageNumber);
        mFreeElements = freeDrawnElements;
        mLineWidth = lineWidth;
    }

    public boolean isTap() {
        return isTap;
    }

    /**
     * Despite its name this is the setter for isTap; it only stores the flag and triggers nothing.
     */
    public void onTap(boolean tap) {
        isTap = tap;
    }

    public int getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
    }

    public List<FreeDrawnElements> getFreeElements() {
        return mFreeElements;
    }

    public void setFreeElements(List<FreeDrawnElements> freeElements) {
        mFreeElements = freeElements;
    }

    public boolean isDisplayBorderRect() {
        return isDisplayBorderRect;
    }

    public void setDisplayBorderRect(boolean displayBorderRect) {
        isDisplayBorderRect = displayBorderRect;
    }

    public float getLineOpacity() {
        return mLineOpacity;
    }

    public void setLineOpacity(float lineOpacity) {
        mLineOpacity = lineOpacity;
    }


}
