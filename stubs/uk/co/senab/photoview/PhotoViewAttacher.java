// Stand-in for the photo zoom library's attacher (the registry serves only an older version without the outside-tap
// callback the app implements): fits the image in its ImageView, pinch-zooms it between the minimum and maximum
// scale about the fingers, drags it when zoomed, double-tap switches between the minimum and medium scale, and a
// single tap is reported as on or outside the photo with its position in the photo (0..1).
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Both gesture detectors get every touch, and pinch, double-tap and drag all change one shared
 * zoom matrix; apply() recentres or clamps that matrix, then sets the fit-centre matrix followed
 * by the zoom on the view.
 */
public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    private final ImageView imageView;
    private final Matrix zoom = new Matrix();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private float minScale = 1f;
    private float mediumScale = 1.75f;
    private float maxScale = 3f;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        gestures = new GestureDetector(imageView.getContext(), this);
        scaleGestures = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        imageView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> apply());
        apply();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setMinimumScale(float minimumScale) {
        // Unlike the library, which throws IllegalArgumentException unless the minimum is below
        // the medium scale, this stub sets the value without checking the order.
        minScale = minimumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        maxScale = maximumScale;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        RectF photo = displayRect();
        if (photoTapListener != null) {
            if (photo != null && photo.contains(e.getX(), e.getY())) {
                photoTapListener.onPhotoTap(imageView, (e.getX() - photo.left) / photo.width(), (e.getY() - photo.top) / photo.height());
            } else {
                photoTapListener.onOutsidePhotoTap();
            }
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The library's default double-tap goes from medium on to maximum before it returns to
        // minimum; this stub never reaches maximum by tapping.
        zoomTo(scale() < mediumScale ? mediumScale : minScale, e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (scale() > minScale && !scaleGestures.isInProgress()) {
            zoom.postTranslate(-distanceX, -distanceY);
            apply();
        }
        return true;
    }

    private float scale() {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float target, float focusX, float focusY) {
        float factor = Math.max(minScale, Math.min(maxScale, target)) / scale();
        zoom.postScale(factor, factor, focusX, focusY);
        apply();
    }

    /** The fitted-and-zoomed image matrix, with the zoom kept from leaving gaps at the view's edges. */
    private void apply() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || imageView.getWidth() == 0) {
            return;
        }
        RectF photo = displayRect();
        float width = imageView.getWidth(), height = imageView.getHeight();
        float dx = photo.width() <= width ? (width - photo.width()) / 2 - photo.left : photo.left > 0 ? -photo.left : photo.right < width ? width - photo.right : 0;
        float dy = photo.height() <= height ? (height - photo.height()) / 2 - photo.top : photo.top > 0 ? -photo.top : photo.bottom < height ? height - photo.bottom : 0;
        zoom.postTranslate(dx, dy);
        imageView.setImageMatrix(fitted());
    }

    private Matrix fitted() {
        Drawable drawable = imageView.getDrawable();
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoom);
        return matrix;
    }

    private RectF displayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || imageView.getWidth() == 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        fitted().mapRect(rect);
        return rect;
    }
}
