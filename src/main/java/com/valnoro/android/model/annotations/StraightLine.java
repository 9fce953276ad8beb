/*
 * A line annotation with the same element list, width, opacity and flag fields as FreeDrawing,
 * plus begin and end line-end styles from AnnotationLineEndStyle. It extends AbsBaseAnnotation
 * directly rather than FreeDrawing, so code handling both kinds must test for each type
 * separately.
 */
package com.valnoro.android.model.annotations;

import com.valnoro.android.model.ColorDto;
import com.valnoro.android.model.FreeDrawnElements;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;

import java.util.List;

public class StraightLine extends AbsBaseAnnotation {

    private List<FreeDrawnElements> mFreeElements;
    private int mLineWidth;
    /**
     * Not set by the constructor, so it stays 0.0f until setLineOpacity is called.
     */
    private float mLineOpacity;
    private boolean isDisplayBorderRect;
    private boolean isTap;
    /**
     * The constructor assigns both styles from its arguments, replacing these LE_CIRCLE
     * initialisers; passing null there leaves the style null.
     */
    private AnnotationLineEndStyle beginEdjeType = AnnotationLineEndStyle.LE_CIRCLE;
    private AnnotationLineEndStyle endEdjeType = AnnotationLineEndStyle.LE_CIRCLE;

    public AnnotationLineEndStyle getBeginEdjeType() {
        return beginEdjeType;
    }

    public AnnotationLineEndStyle getEndEdjeType() {
        return endEdjeType;
    }

    public void setBeginEdjeType(AnnotationLineEndStyle beginEdjeType) {
        this.beginEdjeType = beginEdjeType;
    }

    public void setEndEdjeType(AnnotationLineEndStyle endEdjeType) {
        this.endEdjeType = endEdjeType;
    }


    public StraightLine(ColorDto annotationColor, Rectangle rectangle, int lineWidth,
                        List<FreeDrawnElements> freeDrawnElements, final long localEntityId,
                        final int pageNumber, AnnotationLineEndStyle beginEdjeType,
                        AnnotationLineEndStyle endEdjeType) {
        // The base constructor must run first; the subclass fields are assigned only after it
        // returns.
        super(annotationColor, rectangle, localEntityId, pageNumber);
        mFreeElements = freeDrawnElements;
        mLineWidth = lineWidth;
        this.beginEdjeType = beginEdjeType;
        this.endEdjeType = endEdjeType;
    }

    public boolean isTap() {
        return isTap;
    }

    /**
     * Setter for isTap despite its name; it only stores the flag.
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
