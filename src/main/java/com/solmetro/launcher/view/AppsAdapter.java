/*
 * Binds a repository's launcher items to a RecyclerView, keeping a private copy that drag moves
 * reorder in place. The repository listener replaces that copy wholesale on each change, while
 * DragController decides whether a touch becomes a click or a drag. Moves set the moved flag,
 * which onDragEnd consumes to report the new order to the personalization service, and leaving
 * drag mode reports the order again. The constructor registers the listener, so setActive(false)
 * is needed to stop receiving updates.
 */
package com.solmetro.launcher.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.launcher.R;
import com.solmetro.launcher.personalization.PersonalizationService;
import com.solmetro.launcher.sections.ChangeNotifier;
import com.solmetro.launcher.sections.LauncherItem;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.view.drag.DragController;
import com.solmetro.launcher.view.drag.DragListener;
import com.solmetro.launcher.view.drag.DragViewHolder;
import com.solmetro.launcher.view.drag.ItemMoveCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shows the items of a launcher repository and follows its changes while active. In drag mode the
 * items can be moved; each finished move is saved as the user's order.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ItemHolder> implements ItemMoveCallback {

    public interface OnItemClickListener {
        void onItemClick(LauncherItem item);
    }

    private final Context context;
    private final ChangeNotifier<LauncherItem> repository;
    /**
     * Null for lists the user cannot reorder.
     */
    private final PersonalizationService order;
    private final DragController dragController;
    private List<LauncherItem> items;
    private boolean moved;

    private final ChangeNotifier.Listener<LauncherItem> repositoryListener = new ChangeNotifier.Listener<LauncherItem>() {
        @Override
        public void onChanged(Collection<LauncherItem> updated) {
            // Copies the updated collection so later drag moves change only this adapter's list,
            // then redraws every row.
            items = new ArrayList<>(updated);
            notifyDataSetChanged();
        }
    };

    public AppsAdapter(Context context, ChangeNotifier<LauncherItem> repository, PersonalizationService order,
                       final OnItemClickListener clickListener, DragListener dragListener) {
        this.context = context;
        this.repository = repository;
        this.order = order;
        this.items = new ArrayList<>(repository.getItems());
        // Taps reach the click listener only through DragController, which gets the click callback
        // together with the optional drag listener.
        this.dragController = new DragController(new FlagStore.Callback() {
            @Override
            public void onEvent(LauncherItem item) {
                clickListener.onItemClick(item);
            }
        }, dragListener);
        // Registers with the repository at once, so the list follows changes from construction on.
        setActive(true);
    }

    /**
     * A plain list whose items launch from the given activity when tapped.
     */
    public AppsAdapter(final Activity activity, ChangeNotifier<LauncherItem> repository) {
        this(activity, repository, null, new OnItemClickListener() {
            @Override
            public void onItemClick(LauncherItem item) {
                item.launch(activity);
            }
        }, null);
    }

    public void setActive(boolean active) {
        if (active) {
            repository.addListener(repositoryListener);
        } else {
            repository.removeListener(repositoryListener);
        }
    }

    public boolean isDragMode() {
        return dragController.isEnabled();
    }

    /**
     * Leaving drag mode sends the order to the server when the user changed it.
     */
    public void setDragMode(boolean enabled, boolean isRestore) {
        // Reports the order only on the switch from drag mode to normal mode and only for
        // reorderable lists; it is sent whether or not anything moved.
        if (dragController.isEnabled() && !enabled && order != null) {
            order.onEditModeExit(new ArrayList<>(items));
        }
        dragController.setEnabled(enabled);
        // Rebinds every row so each one's activated state matches the new mode.
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Negative positions, such as RecyclerView.NO_POSITION, are refused without touching the
        // list.
        if (fromPosition < 0 || toPosition < 0) {
            return false;
        }
        // Moves the item in the local copy and only marks that a move happened; the order is saved
        // once the drag ends, not at each step.
        CollectionUtils.move(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        moved = true;
        return true;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.launchpad_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements DragViewHolder {
        private final ImageView icon;
        private final TextView label;
        private LauncherItem item;

        ItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.launchpad_item_icon);
            label = view.findViewById(R.id.launchpad_item_label);
            // DragController supplies the touch listener for this holder, and clicks go through
            // its forwardEvent so they are only passed on when no drag is under way.
            view.setOnTouchListener(dragController.createTouchListener(this));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is the one last bound, so the click refers to whatever this row shows
                    // now.
                    dragController.forwardEvent(item);
                }
            });
        }

        void bind(LauncherItem item) {
            this.item = item;
            icon.setImageDrawable(item.getIcon());
            label.setText(item.getLabel());
            // The activated state mirrors drag mode so rows look movable while it is on.
            itemView.setActivated(dragController.isEnabled());
        }

        @Override
        public void onDragStart() {
            dragController.startDrag();
            itemView.setPressed(true);
        }

        @Override
        public void onDragEnd() {
            itemView.setPressed(false);
            // moved is cleared before reporting, so one drag made of several steps, e.g. from
            // position 0 to 3 through 1 and 2, sends a single order.
            if (moved && order != null) {
                moved = false;
                order.onUserReordered(new ArrayList<>(items));
            }
        }
    }
}
