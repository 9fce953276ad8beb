/*
 * Declares the callbacks an annotation host receives: the start of annotation creation, taps on
 * text comment, free drawing, straight line and highlight annotations, popup dismissal, changes to
 * colour, line width, opacity and line end styles, and requests to move or edit an annotation or
 * refresh the options menu.
 */
package com.valnoro.android.viewer;

import android.graphics.Point;
import android.graphics.Rect;

import com.valnoro.android.model.AnnotationType;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.HighlightAnnotation;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.model.annotations.TextCommentAnnotation;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;

public interface AnnotationListener {

    void onStartCreateAnnotation();

    /**
     * isPopUpShowing carries whether a popup is open at the time of the tap.
     */
    void onTextCommentTap(TextCommentAnnotation textCommentAnnotations, boolean isPopUpShowing);

    void invalidateOptionsMenu();

    void onAnnotationsLoadedfromLocal();

    void onPopUpWindowDismiss(Annotation ann);

    /**
     * The tap methods take com.valnoro.android.pdf.ViewerInteractionEvent, not the class of the
     * same name in this package.
     */
    void onFreeDrawingTap(com.valnoro.android.pdf.ViewerInteractionEvent event, FreeDrawing freeDrawing, Rect boundsRect);

    void onStraightLineTap(com.valnoro.android.pdf.ViewerInteractionEvent event, StraightLine straightLine, Rect boundsRect);

    void onDispRectDrawForFreeDrawing(FreeDrawing freeDrawing, Rect boundsRect);

    void onDispRectDrawForStraightLine(StraightLine straightLine, Rect boundsRect);

    void onAnnotationColorChange(Annotation ann, AnnotationType annotationType, int currentColor);

    void onAnnotationLineWidthChange(Annotation ann, int width, AnnotationType annotationType);

    void onAnnotationLineOpacityChange(Annotation ann, float opacity, AnnotationType annotationType);

    /**
     * Start and end styles are passed separately, so each end of a line can get its own style.
     */
    void onAnnotationEdjeTypeChange(Annotation ann, AnnotationLineEndStyle startLineStyle, AnnotationLineEndStyle endLineStyle);

    /**
     * Besides the bounding rect, the highlight tap also carries a start point in view coordinates.
     */
    void onHighLightTextTap(com.valnoro.android.pdf.ViewerInteractionEvent event, HighlightAnnotation highlightAnnotation, Rect viewRect, Point startViewPoint);

    void onAnnotaionMoveClick(AbsBaseAnnotation currentSelectedAnnotation);

    void onAnnotationEdit();
}
