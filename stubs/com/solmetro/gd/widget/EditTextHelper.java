// Stand-in for the container library's EditTextHelper: the DLP rules of GDEditText, on GDDLPWidgetUtil.
package com.solmetro.gd.widget;

import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View.OnLongClickListener;
import android.widget.EditText;

import com.solmetro.gd.dlp.DlpActionDecision;

public class EditTextHelper {

    public interface EventResult {
        int NOT_CONSUMED = 0;
        int CONSUMED = 1;
        int CALL_SUPER = 2;
    }

    public interface LongClickListenerSetter {
        void setListener(OnLongClickListener listener);
    }

    private final GDDLPWidgetUtil util;

    public EditTextHelper(EditText editText, LongClickListenerSetter setter) {
        util = new GDDLPWidgetUtil(editText, setter::setListener);
    }

    public void initialize() {
        util.initialize();
    }

    public void setEditActionEnabled(EditAction action, boolean enabled) {
        if (enabled) {
            util.enabledEditActions.add(action);
        } else {
            util.enabledEditActions.remove(action);
        }
    }

    public void setOnLongClickListener(OnLongClickListener listener) {
        util.longClickListener = listener;
    }

    public boolean onTextContextMenuItem(int id) {
        return util.handleTextContextMenuItem(id);
    }

    public void onSelectionChanged(int selStart, int selEnd) {
        util.handleSelectionChanged(selStart, selEnd);
    }

    public void onVisibilityChanged(int visibility) {
        util.handleVisibilityChanged(visibility);
    }

    public int onDragEvent(DragEvent event) {
        return DlpActionDecision.decide(util.handleDragEvent(event));
    }

    public int onTouchEvent(MotionEvent event) {
        return DlpActionDecision.decide(util.handleTouchEvent(event));
    }
}
