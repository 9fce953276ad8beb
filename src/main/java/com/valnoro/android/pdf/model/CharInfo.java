/*
 * Immutable holder pairing one PDF character with its origin point and bounding rectangle.
 */
package com.valnoro.android.pdf.model;

import android.graphics.PointF;
import android.graphics.RectF;

public class CharInfo {
    /**
     * PDF文档字符
     */
    private final char ch;
    /**
     * 字符位置
     */
    private final PointF origin;
    /**
     * 字符边界框
     */
    private final RectF bbox;

    /**
     * 创建字符信息对象.
     * @param ch PDF字符
     * @param origin 字符原点
     * @param bbox 字符周围的矩形框
     */
    public CharInfo(char ch, PointF origin, RectF bbox) {
        // The point and rectangle are kept by reference, so later changes made through the
        // caller's objects show up here too.
        this.ch = ch;
        this.origin = origin;
        this.bbox = bbox;
    }

    public char getCh() {
        return ch;
    }

    public PointF getOrigin() {
        return origin;
    }

    public RectF getBbox() {
        return bbox;
    }
}
