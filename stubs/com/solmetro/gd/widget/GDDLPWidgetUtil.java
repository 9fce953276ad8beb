// Stand-in for the container library's GDDLPWidgetUtil (its real code is not part of this app).
package com.solmetro.gd.widget;

public interface GDDLPWidgetUtil {
    void initialize();
    public Object longClickListener;
    boolean handleTextContextMenuItem(int p0);
    int handleDragEvent(DragEvent p0);
    int handleTouchEvent(MotionEvent p0);
    void handleVisibilityChanged(int p0);
    void initDlpListeners();
    Object handleContextMenuItem(int p0);
    void handleSelectionChanged(int p0, int p1);
    public Object enabledEditActions;
}
