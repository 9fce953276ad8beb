// Stand-in for the flip-transition animation library (not served by any registry): turns a ViewAnimator to its
// next child with a 3D flip about the vertical axis, the shown child turning away in the first half of the
// duration and the next one turning in during the second half.
package com.lorrobex.oss.android.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

public final class AnimationFactory {

    public enum FlipDirection {
        LEFT_RIGHT(1);

        final int sign;

        FlipDirection(int sign) {
            this.sign = sign;
        }
    }

    private AnimationFactory() {}

    public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction, long duration) {
        int current = viewAnimator.getDisplayedChild();
        int next = (current + 1) % viewAnimator.getChildCount();
        // wrapping round to the first child flips back the other way
        int sign = next < current ? -direction.sign : direction.sign;
        Animation out = new Flip(0, 90 * sign);
        out.setDuration(duration / 2);
        out.setInterpolator(new AccelerateInterpolator());
        Animation in = new Flip(-90 * sign, 0);
        in.setDuration(duration / 2);
        in.setStartOffset(duration / 2);
        in.setInterpolator(new DecelerateInterpolator());
        viewAnimator.setOutAnimation(out);
        viewAnimator.setInAnimation(in);
        viewAnimator.showNext();
    }

    /** Turns a view about its vertical centre line from one angle to another. */
    private static final class Flip extends Animation {
        private final float from;
        private final float to;
        private final Camera camera = new Camera();
        private float centerX;
        private float centerY;

        Flip(float from, float to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            centerX = width / 2f;
            centerY = height / 2f;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            camera.save();
            camera.rotateY(from + (to - from) * interpolatedTime);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
