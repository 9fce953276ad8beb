/*
 * Four-corner area given in lower-left, lower-right, upper-right, upper-left order, with a point
 * hit test. contains splits the shape along the lower-right to upper-left diagonal into two
 * triangles and checks each with pointInTriangle.
 */
package com.valnoro.android.pdf.model;

import android.graphics.PointF;

public class Quadrilateral {
    /**
     * 左下角点。
     */
    private final PointF lowerLeftPoint;

    /**
     * 右下角点。
     */
    private final PointF lowerRightPoint;

    /**
     * 右上角点。
     */
    private final PointF upperRightPoint;

    /**
     * 左上角点。
     */
    private final PointF upperLeftPoint;

    /**
     * 用四个点创建四边形，顺序为:
     * 左下角,右下角,右上角,左上角.
     * @param lowerLeftPoint 左下角点。
     * @param lowerRightPoint 右下角点。
     * @param upperRightPoint 右上角点。
     * @param upperLeftPoint 左上角点。
     */
    public Quadrilateral(PointF lowerLeftPoint, PointF lowerRightPoint, PointF upperRightPoint, PointF upperLeftPoint) {
        this.lowerLeftPoint = lowerLeftPoint;
        this.lowerRightPoint = lowerRightPoint;
        this.upperRightPoint = upperRightPoint;
        this.upperLeftPoint = upperLeftPoint;
    }

    public PointF getLowerLeftPoint() {
        return lowerLeftPoint;
    }

    public PointF getLowerRightPoint() {
        return lowerRightPoint;
    }

    public PointF getUpperRightPoint() {
        return upperRightPoint;
    }

    public PointF getUpperLeftPoint() {
        return upperLeftPoint;
    }

    /**
     * The two triangles share the diagonal from lower-right to upper-left, so together they cover
     * a convex quadrilateral; the second triangle is tested only when the first fails.
     */
    public boolean contains(PointF p) {
        return pointInTriangle(lowerLeftPoint, lowerRightPoint, upperLeftPoint, p) ||
                pointInTriangle(lowerRightPoint, upperLeftPoint, upperRightPoint, p);
    }

    /**
     * 判断点 p 是否在三角形 abc 内：p 与各边构成的叉积符号相同。
     */
    private boolean pointInTriangle(PointF a, PointF b, PointF c, PointF p) {
        float d1, d2, d3;
        // Each value is the cross product of the vectors from p to two corners, so its sign tells
        // which side of that edge p lies on.
        d1 = (a.x - p.x) * (b.y - p.y) - (b.x - p.x) * (a.y - p.y);
        d2 = (b.x - p.x) * (c.y - p.y) - (c.x - p.x) * (b.y - p.y);
        d3 = (c.x - p.x) * (a.y - p.y) - (a.x - p.x) * (c.y - p.y);

        // Comparing the signs with each other rather than with a fixed sign works for both vertex
        // orders. Example: a=(0,0), b=(2,0), c=(0,2), p=(0.5,0.5) gives d1=1, d2=2, d3=1, all
        // positive, so inside; p=(3,3) gives d1=6, d2=-8, so outside. A point on an edge makes one
        // value zero, which differs from the others.
        return (Math.signum(d1) == Math.signum(d2)) && Math.signum(d2) == Math.signum(d3);
    }
}
