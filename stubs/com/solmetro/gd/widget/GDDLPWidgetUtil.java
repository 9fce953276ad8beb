// Stand-in for the container library's GDDLPWidgetUtil: the data-leakage rules of the GD text widgets. Without a
// container policy every edit action is allowed, and the widget's own clipboard actions are done here.
package com.solmetro.gd.widget;

import android.text.Selection;
import android.text.Spannable;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solmetro.gd.dlp.DlpActionDecision;

import java.util.EnumSet;
import java.util.Set;

public class GDDLPWidgetUtil {

    public interface LongClickListenerSetter {
        void setLongClickListener(View.OnLongClickListener longClickListener);
    }

    public View.OnLongClickListener longClickListener;
    public final Set<EditAction> enabledEditActions = EnumSet.allOf(EditAction.class);
    private final TextView view;
    private final LongClickListenerSetter setter;

    public GDDLPWidgetUtil(TextView view, LongClickListenerSetter setter) {
        this.view = view;
        this.setter = setter;
    }

    public void initialize() {
        initDlpListeners();
    }

    public void initDlpListeners() {
        setter.setLongClickListener(v -> longClickListener != null && longClickListener.onLongClick(v));
    }

    public boolean handleContextMenuItem(int id) {
        return handleTextContextMenuItem(id);
    }

    public boolean handleTextContextMenuItem(int id) {
        EditAction action = EditAction.forMenuId(id);
        if (action == null || !enabledEditActions.contains(action)) {
            return false;
        }
        CharSequence text = view.getText();
        int start = Math.max(0, Math.min(view.getSelectionStart(), view.getSelectionEnd()));
        int end = Math.max(0, Math.max(view.getSelectionStart(), view.getSelectionEnd()));
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        Editable editable = text instanceof Editable ? (Editable) text : null;
        switch (action) {
            case SELECT_ALL:
                if (text instanceof Spannable) {
                    Selection.selectAll((Spannable) text);
                }
                return true;
            case COPY:
            case CUT:
                clipboard.setPrimaryClip(ClipData.newPlainText(null, text.subSequence(start, end)));
                if (action == EditAction.CUT && editable != null) {
                    editable.delete(start, end);
                }
                return true;
            default:
                ClipData clip = clipboard.getPrimaryClip();
                if (editable == null || clip == null || clip.getItemCount() == 0) {
                    return false;
                }
                editable.replace(start, end, clip.getItemAt(0).coerceToText(view.getContext()));
                return true;
        }
    }

    public DlpActionDecision handleDragEvent(DragEvent event) {
        return DlpActionDecision.DEFAULT;
    }

    public DlpActionDecision handleTouchEvent(MotionEvent event) {
        return DlpActionDecision.DEFAULT;
    }

    public void handleSelectionChanged(int selStart, int selEnd) {
    }

    public void handleVisibilityChanged(int visibility) {
    }
}
