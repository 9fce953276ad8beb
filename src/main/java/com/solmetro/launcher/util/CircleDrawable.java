/*
 * Draws a bitmap clipped to an oval filling the drawable's bounds and, while selected, a circular
 * border ring around it. onBoundsChange stretches the bitmap shader over the full bounds and
 * resets the two rectangles. setSelected and setBorderWidth then move the inner rectangle inward
 * by the border width, so the ring and the image share the bounds and the image is not shrunk.
 * draw only reads these rectangles, so it paints nothing until bounds have been set.
 */
package com.solmetro.launcher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {

    // outer circle bounds
    private final RectF outerBounds;
    // inner circle bounds
    private final RectF innerBounds;
    // Intrinsic width size
    private final int intrinsicWidth;
    // Intrinsic height size
    private final int intrinsicHeight;

    private final Bitmap bitmap;

    private final Paint borderPaint;
    private final Paint bitmapPaint;

    private float borderWidth;
    private int borderColor;
    /**
     * Invariant kept by the methods below: when false, innerBounds holds the full bounds and
     * outerBounds is not read; when true, outerBounds holds the full bounds and innerBounds is
     * that rectangle inset by borderWidth on every side.
     */
    private boolean selected;

    public CircleDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;

        outerBounds = new RectF();
        innerBounds = new RectF();

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        // CLAMP repeats edge pixels past the bitmap. The shader's local matrix is set in onBoundsChange.
        bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);

        setBorderWidth(0.f);
        setBorderColor(Color.WHITE);

        // Intrinsic size is the bitmap's pixel size, captured once here.
        intrinsicWidth = this.bitmap.getWidth();
        intrinsicHeight = this.bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBorderWidth(float width){
        borderWidth = width;
        borderPaint.setStrokeWidth(borderWidth);
        // Only the selected state uses an inset; while unselected, innerBounds stays at the full
        // bounds, and a new width takes effect at the next setSelected(true).
        if(selected) {
            innerBounds.set(outerBounds);
            innerBounds.inset(borderWidth, borderWidth);
        }
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        borderPaint.setColor(this.borderColor);
    }

    public void setSelected(boolean isSelected) {
        if(isSelected == selected) {
            return;
        }
        if (isSelected) {
            // When selecting, innerBounds still holds the full bounds, so it becomes the outer
            // rectangle before being inset; bounds 0..100 with border 4 give an inner rectangle of
            // 4..96.
            outerBounds.set(innerBounds);
            innerBounds.inset(borderWidth, borderWidth);
        } else {
            // Deselecting returns the image to the full bounds.
            innerBounds.set(outerBounds);
        }

        selected = isSelected;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draw inner circle
        canvas.drawOval(innerBounds, bitmapPaint);

        // Draw border
        if (selected) {
            // The stroke is centred on the radius, so subtracting half its width keeps the ring
            // inside outerBounds: width 100 and border 4 give radius 48, a stroke covering 46 to
            // 50, meeting the inset image edge at 46.
            float radius =  (outerBounds.width() / 2.f) - (borderWidth / 2.f);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            canvas.drawCircle(outerBounds.centerX(), outerBounds.centerY(), radius, borderPaint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        // Translucent because pixels outside the oval stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Matrix shaderMatrix = new Matrix();
        // The shader is mapped to the full bounds, not to innerBounds, so selecting hides the
        // image's rim under the ring instead of scaling the image down.
        shaderMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(bounds), Matrix.ScaleToFit.FILL);
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
        innerBounds.set(bounds);
        if (selected) {
            outerBounds.set(bounds);
            innerBounds.inset(borderWidth, borderWidth);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Invalidates only when the alpha really changes, avoiding needless redraws.
        if (bitmapPaint.getAlpha() != alpha) {
            bitmapPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        bitmapPaint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        bitmapPaint.setFilterBitmap(filter);
        invalidateSelf();
    }
}
