/*
 * Shows an inflated menu resource as a list in a bottom-sheet dialog, with a switch row for each
 * checkable item and a plain icon-and-title row for the rest. The constructors inflate the menu
 * into a MenuBuilder and wire a ListView adapter that shows a snapshot of the menu's visible
 * items. Row taps and switch flips both end either in onItemCheck or in the click listener:
 * checkable items toggle and keep the dialog open, and plain items notify and then close it.
 */
package com.valnoro.android.view;

import android.content.Context;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;

public class BottomSheetMenuDialog extends WDMenuDialog implements AdapterView.OnItemClickListener {

    /**
     * Holds the inflated menu, and getMenu exposes it so callers can change items before calling
     * refresh.
     */
    protected MenuBuilder                   mMenuBuilder = null;

    /**
     * Backs the ListView with the copy of visible items taken by refresh, not a live view of the
     * menu.
     */
    protected ArrayAdapter<MenuItem>        mAdapter = null;
    protected ImageView                     mTitleImageView = null;
    protected TextView                      mTitleTextView = null;

    protected OnItemClickListener           mClickListener = null;
    protected OnItemCheckListener           mCheckListener = null;

//==================================================================================================

    public BottomSheetMenuDialog(@NonNull Context context, @MenuRes int menuResId)
    {
        super(context, R.layout.bottom_sheet_menu_layout);

        // Both constructors share this setup, and it runs after the superclass constructor, which
        // receives the layout id.
        initialize(context, menuResId);
    }

    public BottomSheetMenuDialog(@NonNull Context context, @MenuRes int menuResId, @StringRes int titleResId)
    {
        super(context, R.layout.bottom_sheet_menu_layout, titleResId);

        initialize(context, menuResId);
    }

//==================================================================================================

    public interface OnItemClickListener {

        void onItemClick(MenuItem item);
    }

//==================================================================================================

    public interface OnItemCheckListener {

        void onItemCheck(MenuItem item);
    }

//==================================================================================================

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mClickListener = listener;
    }

//==================================================================================================

    public void setOnItemCheckListener(OnItemCheckListener listener)
    {
        mCheckListener = listener;
    }

//==================================================================================================

    protected void initialize(Context context, @MenuRes int menuResId)
    {
        mTitleImageView = (ImageView) findViewById(R.id.bottom_sheet_menu_title_image);
        mTitleTextView = (TextView) findViewById(R.id.bottom_sheet_menu_title_text);

        ListView listView = (ListView) findViewById(R.id.bottom_sheet_menu_list_view);

        mAdapter = new ArrayAdapter<MenuItem>(context, R.layout.bottom_sheet_menu_item_layout)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Each call inflates a new row and picks the layout by isCheckable, so a
                // position's row type follows the item's current state.
                final MenuItem item = getItem(position);

                View view;

                if (item.isCheckable()) {

                    view = getLayoutInflater().inflate(R.layout.bottom_sheet_checkable_menu_item_layout, null);

                    ImageView imageView = (ImageView) view.findViewById(R.id.image_view);

                    imageView.setImageDrawable(item.getIcon());

                    SwitchCompat toggleSwitch = (SwitchCompat) view.findViewById(R.id.toggle_switch);

                    toggleSwitch.setText(item.getTitle());
                    toggleSwitch.setChecked(item.isChecked());
                    toggleSwitch.setEnabled(item.isEnabled());

                    // The listener is attached after setChecked, so filling in the initial state
                    // does not fire a check callback; only a later flip by the user writes the new
                    // state back to the item and forwards it.
                    toggleSwitch.setOnCheckedChangeListener
                            (
                                new CompoundButton.OnCheckedChangeListener()
                                {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                                    {
                                        item.setChecked(compoundButton.isChecked());

                                        onItemCheck(item);
                                    }
                                }
                            );
                }
                else {

                    view = getLayoutInflater().inflate(R.layout.bottom_sheet_menu_item_layout, null);

                    ImageView imageView = (ImageView) view.findViewById(R.id.image_view);

                    imageView.setImageDrawable(item.getIcon());

                    TextView textView = (TextView) view.findViewById(R.id.text_view);

                    textView.setText(item.getTitle());
                }

                // Disabled items are still built but drawn at half opacity, and onItemClick
                // ignores taps on them.
                view.setAlpha(item.isEnabled() ? 1.0F : 0.5F);

                return view;
            }
        };

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        mMenuBuilder = new MenuBuilder(context);

        MenuInflater menuInflater = new MenuInflater(context);

        // The menu is filled here but the adapter is not, so the list stays empty until a caller
        // runs refresh.
        menuInflater.inflate(menuResId, mMenuBuilder);
    }

//==================================================================================================

    public @Nullable ImageView getTitleImageView()
    {
        return mTitleImageView;
    }

    public @Nullable TextView getTitleTextView()
    {
        return mTitleTextView;
    }

    public Menu getMenu()
    {
        return mMenuBuilder;
    }

    public void refresh()
    {
        WDLog.getLog().debug(getClass(), "refresh()");

        mAdapter.clear();
        // Only visible items are copied, so an item hidden with setVisible(false) stays out of the
        // list until a refresh after it is shown again.
        mAdapter.addAll(mMenuBuilder.getVisibleItems());
    }

//==================================================================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MenuItem item = mAdapter.getItem(position);

        // Taps on disabled items are ignored entirely: no toggle, no callback and no dismiss.
        if (item.isEnabled()) {

            if (item.isCheckable()) {

                item.setChecked(!item.isChecked());

                // Rebuilds the rows so the switch matches the toggled state; a checked item
                // becomes unchecked and its switch turns off, and the dialog stays open.
                mAdapter.notifyDataSetChanged();

                onItemCheck(item);
            }
            else {

                if (mClickListener != null) {

                    mClickListener.onItemClick(item);
                }

                // Closes the dialog even when no click listener is set.
                this.dismiss();
            }
        }
    }

//==================================================================================================

    public void onItemCheck(MenuItem item)
    {
        // Both paths to a check change end here, and a disabled item or a missing listener is
        // skipped without a call.
        if (item.isEnabled() && (mCheckListener != null)) {

            mCheckListener.onItemCheck(item);
        }
    }
}
