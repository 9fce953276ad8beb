package com.valnoro.android.pdf;

import android.graphics.Point;

/**
 * 定义阅读器窗口的UI事件
 */
public class ViewerInteractionEvent {

    /**
     * 页码
     */
    private final int pageIndex;
    private final Point screenCoordinates;
    private final Point eventCoordinates;

    /**
     * 创建事件。
     *
     * @param pageIndex 事件发生的页码。
     * @param screenCoordinates 事件在屏幕上的坐标。
     * @param eventCoordinates 事件在页面上的坐标。
     */
    public ViewerInteractionEvent(final int pageIndex, final Point screenCoordinates, final Point eventCoordinates) {
        this.pageIndex = pageIndex;
        this.screenCoordinates = screenCoordinates;
        this.eventCoordinates = eventCoordinates;
    }

    /**
     * 返回事件发生的页码。
     *
     * @return 事件发生的页码。
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * 返回事件发生在屏幕上的坐标
     * @return 屏幕上的坐标
     */
    public Point getScreenCoordinates() {
        return screenCoordinates;
    }

    /**
     * 返回事件发生在页面上的坐标。
     * @return 页面上的坐标
     */
    public Point getEventCoordinates() {
        return eventCoordinates;
    }
}
