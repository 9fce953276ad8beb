// Stand-in for the container library's EditTextHelper (its real code is not part of this app).
package com.solmetro.gd.widget;

public interface EditTextHelper {
    public enum EventResult { }
    void initialize();
    void setEditActionEnabled(EditAction p0, boolean p1);
    Object onTextContextMenuItem(int p0);
    void onSelectionChanged(int p0, int p1);
    void onVisibilityChanged(int p0);
    int onDragEvent(DragEvent p0);
    int onTouchEvent(MotionEvent p0);
    void setOnLongClickListener(OnLongClickListener p0);
}
