/*
 * Pairs a NativeAction target with the quadrilateral areas that trigger it; the array is stored
 * and returned as is.
 */
package com.valnoro.android.pdf.model;

/**
 * 描述超链接  PDF文档中的超链接
 */
public class Hyperlink {
    /**
     * 超连接所指向的目标
     */
    private final NativeAction action;

    /**
     * 引发超链接动作的区域
     */
    private final Quadrilateral[] areas;

    /**
     * 使用指定的信息创建超链接对象。
     *
     * @param action 超连接所指向的目标
     * @param areas 引发超链接动作的区域
     */
    public Hyperlink(NativeAction action, Quadrilateral[] areas) {
        this.action = action;
        this.areas = areas;
    }

    public NativeAction getAction() {
        return action;
    }

    public Quadrilateral[] getAreas() {
        return areas;
    }

    @Override
    public String toString() {
        // Prints only the number of areas, so areas must not be null.
        return "Hyperlink[areas=" + getAreas().length + ",action=" + getAction() + "]";
    }
}
