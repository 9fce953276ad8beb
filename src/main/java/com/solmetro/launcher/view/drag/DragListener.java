/*
 * Receives touch-down and drag lifecycle notifications from DragController.
 */
package com.solmetro.launcher.view.drag;

import android.support.v7.widget.RecyclerView;

public interface DragListener {

    void onItemTouchDown(RecyclerView.ViewHolder viewHolder);


    void onDragBegin();
    void onDragFinish();


}
