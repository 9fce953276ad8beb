/*
 * Immutable integer point; offset and clamp build new points instead of changing this one, and
 * equality and hashing both use the two coordinates.
 */
package com.solmetro.launcher.geometry;

public class Point2 {

    private final int x;
    private final int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public Point2 offset(int dx, int dy) {
        return new Point2(x + dx, y + dy);
    }

    public Point2 clamp(int x0, int y0, int x1, int y1) {
        // Bounds each coordinate to an inclusive range, e.g. (15, -3) clamped to 0..10 on both
        // axes gives (10, 0).
        return new Point2(Math.min(Math.max(x0, x), x1), Math.min(Math.max(y0, y), y1));
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Point2 && ((Point2) obj).x == x && ((Point2) obj).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "X = " + x + ", Y = " + y;
    }
}
