/*
 * Configures a RecyclerView item touch helper for drag-only reordering: a long press starts a drag
 * in any of four directions, and swiping is off. Holders that implement DragViewHolder are told
 * when a drag starts and when it ends. Each accepted move is passed to ItemMoveCallback as a pair
 * of adapter positions.
 */
package com.solmetro.launcher.view.drag;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DragItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemMoveCallback moveListener;

    public DragItemTouchCallback(ItemMoveCallback moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragViewHolder) {
            final DragViewHolder dragHolder = (DragViewHolder) viewHolder;
            // Deliver the drag-end notification on a later pass of the message loop.
            Handler handler = new Handler();
            // The no-argument Handler binds to the calling thread's looper, so onDragEnd runs
            // later on that same thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dragHolder.onDragEnd();
                }
            });
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state signals a start, while the return to idle when the item is dropped is
        // handled in clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragViewHolder) {
            ((DragViewHolder) viewHolder).onDragStart();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // Rows of different view types never swap. For example, dragging a type-0 row over a
        // type-1 row returns false, so the item stays put and the move listener is not called.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        moveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

}
