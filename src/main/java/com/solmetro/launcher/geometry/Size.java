/*
 * Immutable width and height pair; add returns a new size shifted by the deltas, which may turn
 * negative.
 */
package com.solmetro.launcher.geometry;

public class Size {

    public static final Size ZERO = new Size(0,0);


    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public Size add(int i, int j) {
        return new Size(width + i, height + j);
    }

    public int getWidth() {
        return width;
    }

    /**
     * Zero is allowed, so ZERO is valid while ZERO.add(-1, 0) is not.
     */
    public boolean isValid() {
        return height >= 0 && width >= 0;
    }

    @Override
    public String toString() {
        return "Width = " + width + ", Height = " + height;
    }
}
