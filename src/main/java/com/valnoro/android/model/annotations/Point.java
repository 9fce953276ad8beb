/*
 * Holds a point's page coordinates and an object-type label; the no-argument constructor leaves
 * the point at (0, 0) and the label null.
 */
package com.valnoro.android.model.annotations;

/**
 * A point on a page, in page coordinates.
 */
public class Point {

    private float x;
    private float y;
    private String objType;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public String getObjType() {
        return objType;
    }
}
