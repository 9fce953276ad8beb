/*
 * Lets a row holder react when its drag starts and ends.
 */
package com.solmetro.launcher.view.drag;

public interface DragViewHolder {

    void onDragStart();

    void onDragEnd();

}
