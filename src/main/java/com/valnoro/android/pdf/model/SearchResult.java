/*
 * Holds the rectangles that make up one search hit; the array is stored and returned as is.
 */
package com.valnoro.android.pdf.model;

import android.graphics.RectF;

public class SearchResult {

    /**
     * 代表搜索结果的矩形数组.
     */
    private final RectF[] rects;

    /**
     * 从指定的矩形创建搜索结果.
     *
     * @param rects 代表搜索结果的矩形数组.
     */
    public SearchResult(RectF[] rects) {
        this.rects = rects;
    }

    /**
     * 获取表示搜索结果的矩形数组.
     *
     * @return 代表搜索结果的矩形数组.
     */
    public RectF[] getRects() {
        return rects;
    }
}
