/*
 * NativeAction that holds one page index, fixed at construction.
 */
package com.valnoro.android.pdf.model;

/**
 * 原生页面操作，导航到给定的页面。
 */
public class PageAction implements NativeAction {
    private final int pageIndex;

    /**
     * 创建一个页面对象。
     *
     * @param pageIndex 页码。
     */
    public PageAction(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public String toString() {
        // Only the index is printed, useful in logs.
        return "PageAction[pageIndex=" + getPageIndex() + "]";
    }
}
