/*
 * Receives each accepted drag move as source and target adapter positions.
 */
package com.solmetro.launcher.view.drag;

public interface ItemMoveCallback {
    boolean onItemMove(int fromPosition, int toPosition);
}
