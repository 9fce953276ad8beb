/*
 * Immutable float point whose values are fixed at construction and compared with the == operator,
 * so a coordinate of -0.0 matches one of 0.0.
 */
package com.solmetro.launcher.geometry;

public class PointF2 {

    private final float x;
    private final float y;

    public PointF2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PointF2 && ((PointF2) obj).x == x && ((PointF2) obj).y == y;
    }

    @Override
    public int hashCode() {
        // Adding 0.0f maps -0.0 to 0.0, so points that are equal above hash alike.
        return 31 * Float.floatToIntBits(x + 0.0f) + Float.floatToIntBits(y + 0.0f);
    }
}
