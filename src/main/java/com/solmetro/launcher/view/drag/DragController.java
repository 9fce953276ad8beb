/*
 * Gates item touch handling on one enabled flag that every listener it creates shares. When the
 * flag is on, a touch down on a row is reported to the drag listener. When it is off, item events
 * passed to forwardEvent go on to the flag-store callback instead.
 */
package com.solmetro.launcher.view.drag;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.solmetro.launcher.sections.LauncherItem;
import com.solmetro.launcher.view.FlagStore;

public class DragController {

    private boolean enabled;

    private FlagStore.Callback callback;
    private DragListener dragListener;

    public DragController(FlagStore.Callback callback, DragListener dragListener) {
        this.callback = callback;
        this.dragListener = dragListener;
    }

    /**
     * Each returned listener keeps its own row holder but reads the controller's current flag on
     * every event, so calling setEnabled also affects listeners that are already attached.
     */
    public View.OnTouchListener createTouchListener(final RecyclerView.ViewHolder holder) {
        return new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!enabled) {
                    return false;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragListener.onItemTouchDown(holder);
                }
                // Returning false leaves the event unconsumed, so the view's own click and
                // long-press handling still run.
                return false;
            }
        };
    }

    public void forwardEvent(LauncherItem launcherItem) {
        if (!enabled) {
            callback.onEvent(launcherItem);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void startDrag() {
        if (!enabled) {
            dragListener.onDragBegin();
        }
    }

    public void reset() {
    }



}
