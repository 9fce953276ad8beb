/*
 * Declares the abstract base for ArrayAdapters that feed an autocomplete field with AddUserItem
 * entries, as a flat list or as titled groups. Subclasses handle loading, selection, filtering and
 * the tracking of added and removed addresses. The shared fields hold a filtering switch, a
 * resource id and the current items.
 */
package com.valnoro.android.autocomplete.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoCompleteBaseAdapter extends ArrayAdapter
{

    protected boolean mFilteringDisabled = false;
    protected int mFragmentResourceId = 0;
    /**
     * Starts as an empty list, so a subclass can read it before any data has been loaded.
     */
    protected List<HelpAddUserAdapter.AddUserItem> mAddUserItems = new ArrayList<HelpAddUserAdapter.AddUserItem>();
    //************** Abstract Methods ****************
    public abstract void initLoader( int loaderId );

    public abstract boolean isAllPermitedUsersSelected();

    public abstract void addressAdded( String emailTokenized );

    public abstract void addressRemoved( String emailTokenized );

    public abstract HelpAddUserAdapter.AddUserItem getItemAt( int position );

    public abstract void recycle();

    public abstract List<List<HelpAddUserAdapter.AddUserItem>> getExpandableItems();

    public abstract List<String> getGroupTitles();

    public abstract void disableFiltering( boolean dropDownShown);

    public interface IDataLoaded
    {
        void adapterDataLoaded( int elementCount );
    }

    public abstract void setUsersOnly(boolean manuallyEntred);

    public AutoCompleteBaseAdapter( Context context, int resource )
    {
        super( context, resource );
    }

    public abstract List<HelpAddUserAdapter.AddUserItem> getItems();
}
