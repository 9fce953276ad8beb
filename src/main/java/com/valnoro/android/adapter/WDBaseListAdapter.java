/*
 * Adapts list rows for a browsing screen and adds two touch gestures on top of ArrayAdapter: tap
 * or long-press for multi-selection, and a horizontal swipe that saves an item for offline use or
 * removes it. One ShemTouchListener is shared by all rows. initSwipeOnRow tags each row's inner
 * layout with its position so the listener can map touches back to items. Selection is tracked as
 * a list of positions plus a "select mode" flag, and every change is reported to the owning
 * AbstractBaseListActivity. A swipe past half the row width shows a toast with undo, then calls
 * offLineSaveRemove after a delay.
 */
package com.valnoro.android.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;
import com.valnoro.android.R;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.model.WDWorkspace;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the offline checks, the refresh in notifyDataChanged and item click handling;
 * T is expected to be a workspace or FolderOrDocument type, since the selection code casts to
 * those.
 */
public abstract class WDBaseListAdapter<T> extends ArrayAdapter<T> {
    /**
     * Milliseconds the swiped row keeps its toast and undo link before the offline save or removal
     * runs on its own.
     */
    private static final int SHOWN_SWIPED_DURATION = 3000;
    /**
     * Milliseconds for the row to slide off-screen or back after the finger lifts.
     */
    private static final int SWIPE_DURATION = 500;
    protected final AbstractBaseListActivity mContext;
    protected Dialog mContextMenuDialog;
    protected View mSelectedItemView = null;
    /**
     * Holds adapter positions, not items, so the entries point at other items if the underlying
     * list is reordered without clearing selections.
     */
    private List<Integer> mSelectedItems = new ArrayList<>();
    private Handler handlerSelectionChanged = null;
    /**
     * Lets hasSelections report true with no item chosen, so selection mode can be entered from
     * the menu before anything is ticked; adding any item resets it.
     */
    private boolean bSelectWasClicked = false;
    /**
     * Position of the row in a swipe animation or undo window; while it is non-null, onTouch
     * ignores every row, so only one swipe can be pending.
     */
    private Integer mSwipePosition = null;
    /**
     * Read in ACTION_MOVE for the touched item; it picks the toast text and is negated to choose
     * between saving and removing.
     */
    boolean isSwipeItemSavedForOffLine = false;
    boolean mSwiping = false;
    private boolean bFolderMarkedForOffline = false;
    protected ShemTouchListener mTouchListener = new ShemTouchListener();
    private Animation.AnimationListener iconAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Cancels a refresh left over from an earlier flip, so quick successive flips end in a
            // single refresh.
            if (handlerSelectionChanged  != null) {
                handlerSelectionChanged.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            handlerSelectionChanged = new Handler();
            // Refreshes 50 ms after the flip ends, so rows are rebound only once the icon
            // animation is over.
            handlerSelectionChanged.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged();
                    // Deselecting the last item makes the activity leave selection mode.
                    if (!hasSelections()) {
                        mContext.cleareSelectionAndRefreshList();
                    }
                }
            }, 50);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public WDBaseListAdapter(final AbstractBaseListActivity context,
                                 @LayoutRes int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
    }

    /**
     * Passing true stops the ListView and its ancestors from intercepting the touch stream, so the
     * list does not scroll while a row is dragged sideways.
     */
    private void freezListView(ListView mListView, boolean value) {
        mListView.requestDisallowInterceptTouchEvent(value);
    }

    /**
     * Toggles one row's selection after rejecting folder-picking mode, workspaces and folders for
     * which hasDropboxSharedFolderId is true; each rejection returns before any state changes. The
     * view argument is the row's inner touch layout.
     */
    public void selectAnItem(int position, View view) {
        if (mContext.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE) {
            return;
        }
        if (getItem(position) instanceof WDWorkspace) {
            Toast.makeText(mContext, R.string.select_workspace_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (getItem(position) instanceof WDFolder && FolderAndDocumentListActivity.hasDropboxSharedFolderId((WDFolder)getItem(position))) {
            Toast.makeText(mContext, R.string.dropbox_invitation_folder_select_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The touch layout sits inside the full row, and the progress bar belongs to the row.
        View rowView = (View) view.getParent();
        // if an offline operation is in progress, ignore the selection
        if (((ProgressBar)rowView.findViewById(R.id.saveForOfflineProgress)).getVisibility() == View.VISIBLE) {
            return;
        }

        // Taken before the toggle, because the position adjustment below applies only to the first
        // selection.
        boolean wasListEmpty = !hasSelections();

        boolean wasSelected = isSelected(position);
        markSelected(position);
        boolean isSelected = isSelected(position);

        rowView = (View) view.getParent();
        // An expired document is left unchanged by markSelected, so wasSelected equals isSelected
        // and no flip plays.
        if (wasSelected != isSelected) {
            ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
            // Flippers that are not visible are left alone, and only animated flippers get the
            // listener that refreshes the list.
            if (viewFlipper.getVisibility() == View.VISIBLE) {
                AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 350);
                viewFlipper.getInAnimation().setAnimationListener(iconAnimationListener);
            }
            ViewFlipper viewFlipper2 = (ViewFlipper) view.findViewById(R.id.viewFlipper2);
            if (viewFlipper2.getVisibility() == View.VISIBLE) {
                AnimationFactory.flipTransition(viewFlipper2, AnimationFactory.FlipDirection.LEFT_RIGHT, 350);
                viewFlipper2.getInAnimation().setAnimationListener(iconAnimationListener);
            }
        }
        // With last visible 10 and a first selection at position 10, the value is 10 + 2 - 10 = 2;
        // when other rows are already selected it stays 0.
        int adViewHeight = 0;
        if (mContext instanceof FolderAndDocumentListActivity) {
            FolderAndDocumentListActivity activity = (FolderAndDocumentListActivity) mContext;
            ListView listView = activity.getListView();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            // Only when the first selection is at or near the last visible row. For example, with
            // last 10 and position 9, the value is 9 + 2 - 10 = 1.
            if (position >= lastVisiblePosition - 1 && wasListEmpty) {
                adViewHeight = position + 2 - lastVisiblePosition;
            }
        }
        mContext.showMultiSelectionActionBar(hasSelections(), getSelectedItems().size(), adViewHeight,
                mContext.getBaseListView());
    }

    /**
     * Snaps a partly dragged row back to its resting place. It does nothing unless a drag is under
     * way, and it leaves mSwipePosition alone.
     */
    public void resetSwipeItem() {
        if (mSelectedItemView != null && mSwiping) {
            mSwiping = false;
            mSelectedItemView.setTranslationX(0f);
            mSelectedItemView.invalidate();
        }
    }

    /**
     * Toggles a position and returns true only when it was added; expired documents return false
     * with no change. It does not refresh the list, so callers must call notifyDataChanged.
     */
    public boolean markSelected(Integer position) {
        boolean result;
        if (getItem(position) instanceof FolderOrDocument) {
            FolderOrDocument folderOrDocument = (FolderOrDocument) getItem(position);
            if (folderOrDocument != null
                    && FolderAndDocumentListAdapter.isExpiredDoc(folderOrDocument)) {
                return false;
            }
        }
        if (mSelectedItems.contains(position)) {
            // The int index is looked up first so the element is removed by position in the list,
            // not by matching value.
            mSelectedItems.remove(mSelectedItems.indexOf(position));
            result = false;
        } else {
            mSelectedItems.add(position);
            result = true;
            bSelectWasClicked = false;
        }
        return result;
    }

    /**
     * Toggles and refreshes in one step, leaving menu-driven select mode first.
     */
    public boolean setSelected(Integer position) {
        bSelectWasClicked = false;
        boolean result = markSelected(position);
        notifyDataChanged();
        return result;
    }


    public boolean isSelected(Integer position) {
        return mSelectedItems.contains(position);
    }


    public boolean hasSelections() {
        // True in menu-driven select mode even with an empty list, which makes taps toggle
        // selection instead of opening items.
        return !mSelectedItems.isEmpty() || bSelectWasClicked;
    }

    public void clearSelections() {
        bSelectWasClicked = false;
        mSelectedItems.clear();
        notifyDataChanged();
    }

    public List<Integer> getSelectedItems() {
        return mSelectedItems;
    }

    public Dialog getContextMenuDialog() {
        return mContextMenuDialog;
    }

    /**
     * With forSelectAll, every eligible row is selected and the select-mode flag is also toggled.
     * Otherwise a non-empty selection is cleared and the action bar hidden, and an empty one just
     * toggles select mode.
     */
    protected void selectMenuClicked(boolean forSelectAll) {
        if (forSelectAll) {
            selectAllItems();
        } else if (!mSelectedItems.isEmpty()) {
            // toggle select:
            clearSelections();
            // update share count
            mContext.showMultiSelectionActionBar(false, 0);
            return;
        }
        // When nothing is selected this turns select mode on or off.
        bSelectWasClicked = !bSelectWasClicked;
        notifyDataChanged();
        // update share count
        mContext.showMultiSelectionActionBar(hasSelections(), getSelectedItems().size());
    }

    /**
     * Rebuilds the selection from scratch and skips rows that selectAnItem or markSelected would
     * refuse.
     */
    private void selectAllItems() {
        mSelectedItems.clear();
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i) instanceof WDWorkspace) { // workspace selection is not applicable
                continue;
            }
            // Any item that is not a workspace is cast directly, so every other row type must be a
            // FolderOrDocument.
            FolderOrDocument item = (FolderOrDocument) getItem(i);
            if (item != null) {
                String itemUrl = item.getViewerUrl();
                // Documents with no viewer URL are skipped, but folders are taken regardless of
                // URL.
                if (!item.isFolder() && TextUtils.isEmpty(itemUrl)) {
                    continue;
                }
                if (FolderAndDocumentListAdapter.isExpiredDoc(item) || FolderAndDocumentListActivity.hasDropboxSharedFolderId(item)) {
                    continue;
                }
                mSelectedItems.add(i);
            }
        }
    }

    abstract protected boolean canSavedForOffLine(T item);

    abstract protected boolean isSavedForOffLine(T item);

    public void setSwipePosition(Integer position) {
        mSwipePosition = position;
    }

    /**
     * With isShowSwiped, sets both offline icons to reflect whether the item is already saved.
     * Otherwise it resets the row: statusImage goes back to zero translation, the swipe background
     * clears, the icon returns and the toast and undo link hide.
     */
    protected void showSwipe(View rowView, boolean isShowSwiped, boolean isSaveOfLine, View statusImage) {
        if (isShowSwiped) {
            ((ImageView) rowView.findViewById(R.id.icon_save_of_line)).setImageResource(isSaveOfLine ? R.drawable.ic_airplanemode_inactive_white_24dp : R.drawable.ic_flight_white_24dp);
            ((ImageView) rowView.findViewById(R.id.icon_save_of_line2)).setImageResource(isSaveOfLine ? R.drawable.ic_airplanemode_inactive_white_24dp : R.drawable.ic_flight_white_24dp);
        } else {
            // Callers pass the dragged touch layout here, not a status icon.
            statusImage.setTranslationX(0f);
            rowView.findViewById(R.id.row_swiped).setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            rowView.findViewById(R.id.icon_save_of_line2).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.toast_text).setVisibility(View.GONE);
            rowView.findViewById(R.id.undo).setVisibility(View.GONE);
        }
    }

    public Integer getSwipePosition() {
        return mSwipePosition;
    }

    /**
     * Runs while rows are bound, so recycled views for other positions lose swipe state left over
     * from the swiped row. The swiped row keeps its swiped look only while its download-status
     * image is visible.
     */
    protected void ShowSwipeIfNeeded(View rowView, View statusImage, int position, View parent) {
        if (getSwipePosition() != null) {
            // The Integer is unboxed, so this compares values and not references.
            if (getSwipePosition() == position) {
                showSwipe(rowView, statusImage.getVisibility() == View.VISIBLE, true, parent);
            } else {
                showSwipe(rowView, false, true, parent);
            }
        }
    }

    /**
     * The position tag is what ShemTouchListener reads to find the item under a touch.
     */
    protected void initSwipeOnRow(View rowView, int position) {
        RelativeLayout parent = (RelativeLayout) rowView.findViewById(R.id.shem);
        parent.setTag(position);
        parent.setOnTouchListener(mTouchListener);

        ImageView statusImage = (ImageView) rowView.findViewById(R.id.imgDownloadStatus);
        ShowSwipeIfNeeded(rowView, statusImage, position, parent);
    }

    /**
     * Tracks one gesture at a time, from ACTION_DOWN to ACTION_UP, across all rows; the down
     * position, down time and down view hold state between events.
     */
    private class ShemTouchListener implements View.OnTouchListener {
        private int mSwipeSlop = -1;
        private long mDownTime = 0;
        private float mDownX;
        private View mDownView = null;
        private Handler mHandlerEndSwiped = null;
        private Runnable mRunnable = null;

        public ShemTouchListener() {
        }

        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            // A row waiting to be undone blocks every new gesture, including taps, until
            // mSwipePosition is cleared.
            boolean disableSwipe = WDBaseListAdapter.this.getSwipePosition() != null;
            if (disableSwipe) {
                return false;
            }
            final ListView listView = mContext.getBaseListView();
            // Read lazily because a Context is needed; it is the distance a finger may drift
            // before a move counts as a drag.
            if (mSwipeSlop < 0) {
                mSwipeSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Unfreezes the list at the start of each gesture, in case an earlier drag
                    // left it frozen.
                    freezListView(listView, false);

                    mDownX = event.getX();
                    mDownTime = System.currentTimeMillis();
                    mDownView = view;
                    // The pressed highlight is delayed slightly, so a drag that starts at once
                    // does not flash it.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDownView.setPressed(true);
                        }
                    }, 10);
                    return true;
                }

                case MotionEvent.ACTION_CANCEL: {
                    // Returning true keeps the later events of this gesture coming to this
                    // listener.
                    mDownView.setPressed(false);
                    return true;
                }

                case MotionEvent.ACTION_UP: {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDownView.setPressed(false);
                        }
                    }, 500);
                    // Clears the highlight painted during a drag and re-enables pull-to-refresh,
                    // which the drag turned off.
                    view.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
                    freezListView(listView, false);
                    mContext.swipeRefreshLayout.setEnabled(true);

                    if (mSwiping) {
                        mSwiping = false;
                        // event.getX is measured inside the moved view, so adding its translation
                        // gives the distance from the down point in list coordinates.
                        float x = event.getX() + mSelectedItemView.getTranslationX() - mDownX;
                        float absX = Math.abs(x);
                        final Integer position = (Integer) view.getTag();
                        float endX = 0;
                        boolean performAction = false;
                        // With a row width of 1000 and a drag of -600, absX 600 exceeds 500, so
                        // the row slides to -1000 and the action runs; a drag of 300 slides back
                        // to 0.
                        if (absX > view.getWidth() / 2) {
                            endX = x < 0 ? -view.getWidth() : view.getWidth();
                            performAction = true;
                        }
                        // The list is disabled until the animation ends, so no other row reacts
                        // meanwhile.
                        listView.setEnabled(false);

                        // ViewPropertyAnimator.withEndAction needs API 16.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // Set before the animation so every row ignores touches while it
                            // plays.
                            WDBaseListAdapter.this.setSwipePosition(position);
                            final boolean bPerformAction = performAction;
                            mSelectedItemView.animate()
                                    .setDuration(SWIPE_DURATION)
                                    .translationX(endX)
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {

                                            // A short drag clears the swipe position as soon as
                                            // the row is back, which allows the next swipe.
                                            if (!bPerformAction) {
                                                mSelectedItemView.setTranslationX(0f);
                                                ((View) view.getParent()).findViewById(R.id.row_swiped).setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                                                WDBaseListAdapter.this.setSwipePosition(null);
                                            }
                                            listView.setEnabled(true);
                                            if (bPerformAction) {
                                                ((ImageView) ((View) view.getParent()).findViewById(R.id.icon_save_of_line2)).setVisibility(View.GONE);
                                                final TextView mToast = (TextView) ((View) view.getParent()).findViewById(R.id.toast_text);
                                                mToast.setVisibility(View.VISIBLE);
                                                mToast.setText(isSwipeItemSavedForOffLine ? R.string.removing_from_offline : R.string.saving_for_offline);
                                                final TextView mUndo = (TextView) ((View) view.getParent()).findViewById(R.id.undo);
                                                // A one-element array, because anonymous classes can
                                                // only capture effectively final locals and the flag
                                                // must change later.
                                                final boolean[] isKilled = new boolean[]{false};
                                                mUndo.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | mUndo.getPaintFlags());
                                                mUndo.setVisibility(View.VISIBLE);
                                                // Undo resets the row and cancels the timer without
                                                // calling offLineSaveRemove.
                                                mUndo.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        WDBaseListAdapter.this.setSwipePosition(null);
                                                        WDBaseListAdapter.this.showSwipe((View) view.getParent(), false, false, mSelectedItemView);
                                                        mHandlerEndSwiped.removeCallbacksAndMessages(null);
                                                        isKilled[0] = true;
                                                    }
                                                });

                                                // Tapping the toast does the same reset but runs the
                                                // offline change at once instead of waiting.
                                                mToast.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        WDBaseListAdapter.this.setSwipePosition(null);
                                                        WDBaseListAdapter.this.showSwipe((View) view.getParent(), false, false, mSelectedItemView);
                                                        mHandlerEndSwiped.removeCallbacksAndMessages(null);
                                                        isKilled[0] = true;
                                                        T item = getItem(position);
                                                        mContext.offLineSaveRemove(item, !isSwipeItemSavedForOffLine);
                                                    }
                                                });

                                                // mRunnable is kept so runPendingRunnable can force
                                                // the change to run early.
                                                mHandlerEndSwiped = new Handler();
                                                mRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (isKilled[0]) {
                                                            return;
                                                        }
                                                        setSwipePosition(null);
                                                        // The list may have shrunk during the delay, and
                                                        // then the change is dropped.
                                                        if (getCount() > position.intValue()) {
                                                            showSwipe((View) view.getParent(), false, false, mSelectedItemView);
                                                            T item = getItem(position);
                                                            mContext.offLineSaveRemove(item, !isSwipeItemSavedForOffLine);
                                                        }
                                                        mRunnable = null;
                                                    }
                                                };
                                                mHandlerEndSwiped.postDelayed(mRunnable, SHOWN_SWIPED_DURATION);
                                            }
                                        }
                                    });
                        }
                    } else {
                        // A touch without a drag is a tap or a long press.
                        Integer position = (Integer) view.getTag();
                        if (position != null) {
                            if (!hasSelections()) {
                                long dt = System.currentTimeMillis() - mDownTime;
                                // Short taps open the item only while nothing is selected; once
                                // selecting, every tap toggles.
                                if (dt < ViewConfiguration.getLongPressTimeout()) {
                                    mContext.onListItemClick(position);
                                    break;
                                } else if (mContext.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE ||
                                        (mContext instanceof FolderAndDocumentListActivity &&
                                                ((FolderAndDocumentListActivity) mContext).shouldShowAdvancedSearchFilterLabels()) ||
                                        mContext instanceof WorkspaceListActivity) {
                                    // In these modes a long press also opens the item, because
                                    // selection does not apply there.
                                    mContext.onListItemClick(position);
                                    break;
                                }
                            }
                            // A long press starts selection, and any tap made during selection
                            // toggles the row.
                            selectAnItem(position, view);
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // During advanced search the move is consumed, so rows cannot be swiped.
                    boolean isAdvancedSearchEnabled = ServerDependentValues
                            .getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null;
                    if (isAdvancedSearchEnabled && mContext instanceof FolderAndDocumentListActivity
                            && ((FolderAndDocumentListActivity) mContext).inSearchMode()) {
                        return true;
                    }

                    // Same coordinate correction as in ACTION_UP.
                    float x = event.getX() + view.getTranslationX();
                    float absX = Math.abs(x - mDownX);

                    Integer position = (Integer) view.getTag();
                    T item = getItem(position);

                    boolean canSavedForOffLine = canSavedForOffLine(item);
                    // Force-pinned workspaces cannot be swiped, whatever canSavedForOffLine
                    // returns.
                    if (item instanceof WorkspaceInfoJson) {
                        if ( ((WorkspaceInfoJson) item).isForcePin()) {
                            canSavedForOffLine = false;
                        }
                    }
                    if (item instanceof WDWorkspace) {
                        if ( ((WDWorkspace) item).getWorkspaceJson().isForcePin()) {
                            canSavedForOffLine = false;
                        }
                    }
                    isSwipeItemSavedForOffLine = isSavedForOffLine(item);
                    // A drag starts only once, after passing the touch slop, and only if no
                    // selection is active and no folder is marked for offline.
                    if (!mSwiping && canSavedForOffLine && !bFolderMarkedForOffline && !hasSelections()  && absX > mSwipeSlop) {
                        showSwipe((View) view.getParent(), true, isSwipeItemSavedForOffLine, null);
                        mSelectedItemView = view;
                        mSwiping = true;
                        freezListView(listView, true);
                        mContext.swipeRefreshLayout.setEnabled(false);
                    }

                    if (mSwiping) {
                        // The row follows the finger while a coloured background shows in the
                        // swipe area beneath it.
                        mSelectedItemView.setTranslationX(x - mDownX);
                        int COLOR_BACKGROUND = R.color.under_blue;
                        int COLOR_SELECTED_ITEM = R.color.annotation_color_white;
                        ((View) view.getParent()).findViewById(R.id.row_swiped).setBackgroundColor(mContext.getResources().getColor(COLOR_BACKGROUND));
                        view.setBackgroundColor(mContext.getResources().getColor(COLOR_SELECTED_ITEM));
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * Cancels the timer and runs the pending offline change right away. Nothing happens if the
         * change was undone or no swipe is pending.
         */
        public void runPendingRunnable( ) {
            if (mHandlerEndSwiped != null) {
                mHandlerEndSwiped.removeCallbacksAndMessages(null);
            }

            if (mRunnable != null) {
                mRunnable.run();
            }
        }
    }

    /**
     * While set, new swipes cannot start.
     */
    protected void setFolderMarkedForOffline(boolean bFolderMarkedForOffline) {
        this.bFolderMarkedForOffline = bFolderMarkedForOffline;
    }

    protected abstract void notifyDataChanged();

    protected abstract void myOnClicked(Context context, View v, T item);

    /**
     * Public entry point that forces a pending swiped action to run before its timer fires.
     */
    public void runPendingRunnable() {
        if (mTouchListener != null) {
            mTouchListener.runPendingRunnable();
        }
    }
}
