/*
 * Drives a fixed annotation toolbar that already exists in the activity layout, found by id rather
 * than inflated. initMenuItems wraps each toolbar ImageView in a CustomMenuItem whose id equals
 * the view id. A single shared click listener maps a clicked view back to its item through
 * findItem. Click and long-click listeners can be set at any time and are pushed onto every item
 * view. show and invalidateMenu first give the prepare listener a chance to adjust items before
 * the bar is visible or after it is rebuilt.
 */
package com.valnoro.android.Menu;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.valnoro.android.R;

import java.util.ArrayList;
import java.util.List;

public class AnnotationMenu {

    public interface OnMenuItemClickListener {
        void onAnnotationMenuItemClick(CustomMenuItem menuItem);
    }

    public interface OnPrepareMenuListener {
        void onPrepareAnnotationMenu(AnnotationMenu menu);
    }

    /**
     * Rebuilt from scratch by initMenuItems; its order is the order in which findItem scans.
     */
    private List<CustomMenuItem> mItemList = new ArrayList<CustomMenuItem>();

    private View mMenuBarView;
    private OnMenuItemClickListener mItemClickListener;
    private OnPrepareMenuListener mPrepareMenuListener;
    private View.OnLongClickListener mOnLongClickListener;

    protected Activity mActivity;

    /**
     * Shared by every item view; because item ids equal view ids, the clicked view's id is enough
     * to find its CustomMenuItem.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mItemClickListener != null)
                mItemClickListener.onAnnotationMenuItemClick(findItem(v.getId()));
        }
    };

    /**
     * initMenuItems must run first, because both listener helpers loop over mItemList and would
     * otherwise attach nothing.
     */
    public AnnotationMenu(Activity activity) {
        mActivity = activity;
        mMenuBarView = mActivity.findViewById(R.id.anno_menu_bar);

        initMenuItems();

        if(mItemClickListener != null)
            setItemClickListener();

        setItemLongClickListener();

    }


    /**
     * Seven items are created, each pairing a layout ImageView with a title and default drawable;
     * the CustomMenuItem constructor pushes that drawable onto the view. Clearing first lets
     * invalidateMenu call this again without duplicating entries.
     */
    private void initMenuItems(){
        mItemList.clear();

        Resources resources = mActivity.getResources();

        mItemList.add(new CustomMenuItem(R.id.mnu_anno_cancel, resources.getString(R.string.close),
                (ImageView)mMenuBarView.findViewById(R.id.mnu_anno_cancel),
                resources.getDrawable(R.drawable.wd_ic_close_black_24dp)));

        mItemList.add(new CustomMenuItem(R.id.mnu_anno_straight_line, resources.getString(R.string.annotation_straight_line),
                (ImageView)mMenuBarView.findViewById(R.id.mnu_anno_straight_line),
                resources.getDrawable(R.drawable.wd_ic_vector_line_black_24dp)));

        mItemList.add(new CustomMenuItem(R.id.mnu_anno_free_draw, resources.getString(R.string.annotation_free_drawing),
                (ImageView)mMenuBarView.findViewById(R.id.mnu_anno_free_draw),
                resources.getDrawable(R.drawable.wd_ic_gesture_black_24dp)));

        mItemList.add(new CustomMenuItem(R.id.mnu_anno_sticky, resources.getString(R.string.annotation_sticky_note),
                (ImageView)mMenuBarView.findViewById(R.id.mnu_anno_sticky),
                resources.getDrawable(R.drawable.wd_ic_comment_black_24dp)));

        mItemList.add(new CustomMenuItem(R.id.mnu_anno_eraser, resources.getString(R.string.annotation_eraser),
                (ImageView)mMenuBarView.findViewById(R.id.mnu_anno_eraser),
                resources.getDrawable(R.drawable.wd_ic_eraser_black_24dp)));

        mItemList.add(new CustomMenuItem(R.id.mnu_anno_highlight, resources.getString(R.string.annotation_highlight),
                (ImageView)mMenuBarView.findViewById(R.id.mnu_anno_highlight),
                resources.getDrawable(R.drawable.wd_ic_marker_black_24dp)));



        mItemList.add(new CustomMenuItem(R.id.mnu_anno_done, resources.getString(R.string.done),
                (ImageView)mMenuBarView.findViewById(R.id.mnu_anno_done),
                resources.getDrawable(R.drawable.wd_ic_done_black_24dp)));

    }

    /**
     * Attaches the shared click listener to every current item view; the views keep it across
     * invalidateMenu because the same ImageViews are looked up again.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;

        setItemClickListener();

    }


    /**
     * Does nothing while no long-click listener is set, so calling it from the constructor has no
     * effect until setOnLongClickListener supplies one.
     */
    private void setItemLongClickListener(){

        if(mOnLongClickListener != null) {
            for (final CustomMenuItem item : mItemList) {
                View view = item.getView();
                view.setOnLongClickListener(mOnLongClickListener);
            }
        }

    }

    private void setItemClickListener(){

        // adding listener to the menu bar items
        for (final CustomMenuItem item : mItemList) {
            View view = item.getView();
            view.setOnClickListener(clickListener);
        }

    }

    public void setOnPrepareAnnotationMenuListener(OnPrepareMenuListener prepareMenuListener){
        mPrepareMenuListener = prepareMenuListener;
    }


    /**
     * The prepare callback runs before the bar becomes visible, so it can enable, disable or
     * re-icon items without them showing their old state.
     */
    public void show(){
        if(mPrepareMenuListener != null)
            mPrepareMenuListener.onPrepareAnnotationMenu(this);

        mMenuBarView.setVisibility(View.VISIBLE);
    }

    /**
     * Linear scan by id; returns null when no item matches, which the shared click listener passes
     * straight to the callback.
     */
    public CustomMenuItem findItem(int id){
        for (final CustomMenuItem item : mItemList) {
            if (id == item.getId()) {
                return item;
            }
        }

        return null;
    }

    public void close(){
        mMenuBarView.setVisibility(View.GONE);
    }

    public View getMenuBarView() {
        return mMenuBarView;
    }

    /**
     * Rebuilds the items, which resets every icon to its default drawable, then lets the prepare
     * listener reapply its changes; visibility is left unchanged.
     */
    public void invalidateMenu(){
        
        initMenuItems();

        if(mPrepareMenuListener != null)
            mPrepareMenuListener.onPrepareAnnotationMenu(this);
        
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener){
        mOnLongClickListener = longClickListener;

        setItemLongClickListener();
    }

}
