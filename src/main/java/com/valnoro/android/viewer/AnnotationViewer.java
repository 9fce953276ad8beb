/*
 * Draws a page's highlight and text comment annotations onto a Canvas and hit-tests taps against
 * text comment icons. Annotations come from the DocumentAnnotations given at construction, looked
 * up by page index; a page whose lookup gives null draws nothing and ignores taps. Comment icons
 * are drawn at half the size of a bitmap decoded once in the constructor, anchored at the
 * annotation rectangle's X1 and Y1, and onTap rebuilds that same half-size box so the tap area
 * matches what render drew.
 */
package com.valnoro.android.viewer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.valnoro.android.R;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.DocumentAnnotations;
import com.valnoro.android.model.annotations.HighlightAnnotation;
import com.valnoro.android.model.annotations.MarkerInfo;
import com.valnoro.android.model.annotations.TextCommentAnnotation;
import com.valnoro.android.watchdoxapi.Annotation.AnnotationColor;

import java.util.List;

public class AnnotationViewer {
    private static final String TAG = AnnotationViewer.class.getName();

    private final DocumentAnnotations documentAnnotations;

    /**
     * Decoded once and reused for every comment icon drawn and for the hit box size in onTap.
     */
    private final Bitmap textCommentIcon;

    //initializing annotationListener to null
    private AnnotationListener annotationListener = null;

    public AnnotationViewer(DocumentAnnotations documentAnnotations, Resources resources) {
        this.documentAnnotations = documentAnnotations;
        textCommentIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_comment_on_page);
    }

    public void render(int pageIndex, Canvas canvas) {
        List<Annotation> pageAnnotations = documentAnnotations.getPageAnnotations().get(pageIndex);
        if (pageAnnotations != null) {
            for (Annotation annotation : pageAnnotations) {
                if (annotation instanceof HighlightAnnotation) {
                    renderHighlight(canvas, (HighlightAnnotation) annotation);
                } else if (annotation instanceof TextCommentAnnotation) {
                    renderTextComment(canvas, (TextCommentAnnotation) annotation);
                } else {
                    Log.w(TAG, "Encountered unsupported annotation type: " + annotation.getClass().getName());
                }
            }
        }
    }

    public void onTap(ViewerInteractionEvent event) {
        List<Annotation> pageAnnotations = documentAnnotations.getPageAnnotations().get(event.getPageIndex());
        if (pageAnnotations != null) {
            for (Annotation annotation : pageAnnotations) {
                if (annotation instanceof TextCommentAnnotation) {
                    final TextCommentAnnotation textCommentAnnotation = (TextCommentAnnotation) annotation;
                    float x = textCommentAnnotation.getRectangle().getX1();
                    float y = textCommentAnnotation.getRectangle().getY1();
                    // Example: a 64 x 48 icon anchored at (100, 200) gives a tap box from (100,
                    // 200) to (132, 224), compared against the event's page coordinates rather
                    // than its screen coordinates.
                    RectF iconBounds = new RectF(x, y, x + textCommentIcon.getWidth() * 0.5f, y + textCommentIcon.getHeight() * 0.5f);
                    PointF p = event.getPageCoordinates();
                    if (iconBounds.contains(p.x, p.y)) {
                        // A hit only writes a log line whose wording depends on whether a listener
                        // is set; the loop continues, so overlapping icons each log.
                        if(annotationListener != null){
                            Log.i(TAG, "Text Comment Annotation tapped: " + textCommentAnnotation.getText());
                        }else {
                            Log.i(TAG, "Other Annotation tapped: " + textCommentAnnotation.getText());
                        }

                    }
                }
            }
        }
    }

    private void renderHighlight(Canvas canvas, HighlightAnnotation highlightAnnotation) {
        Paint paint = new Paint();
        paint.setColor(  AnnotationColor.getColor(highlightAnnotation.getAnnotationColor()));
        // setColor also sets alpha from the colour, so the alpha of 50 out of 255 must come after
        // it to make every highlight equally translucent.
        paint.setAlpha(50);

        for (MarkerInfo markerInfo : highlightAnnotation.getMarkers()) {
            // Corners are visited bottom-left, bottom-right, top-right, top-left; with the default
            // fill style the quad is closed when drawn.
            Path p = new Path();
            p.moveTo(markerInfo.getBottomLeftPoint().getX(), markerInfo.getBottomLeftPoint().getY());
            p.lineTo(markerInfo.getBottomRightPoint().getX(), markerInfo.getBottomRightPoint().getY());
            p.lineTo(markerInfo.getTopRightPoint().getX(), markerInfo.getTopRightPoint().getY());
            p.lineTo(markerInfo.getTopLeftPoint().getX(), markerInfo.getTopLeftPoint().getY());
            canvas.drawPath(p, paint);
        }
    }

    private void renderTextComment(Canvas canvas, TextCommentAnnotation textCommentAnnotation) {
        Paint paint = new Paint();
        // An alpha of 180 out of 255 draws the icon partly transparent.
        paint.setAlpha(180);
        Matrix matrix = new Matrix();
        // Scaling comes first and the translation after it, so the icon is halved while the offset
        // stays in full page units; translating first would halve the offset too.
        matrix.setScale(0.5f, 0.5f);
        matrix.postTranslate(textCommentAnnotation.getRectangle().getX1(), textCommentAnnotation.getRectangle().getY1());
        canvas.drawBitmap(textCommentIcon, matrix, paint);
    }

    public AnnotationListener getAnnotationListener() {
        return annotationListener;
    }

    public void setAnnotationListener(AnnotationListener annotationListener) {
        this.annotationListener = annotationListener;
    }
}
