/*
 * Wraps a popup holding a flat ListView, an ExpandableListView and a loading panel. The adapter
 * set last decides the mode. dataLoaded hides the panel, shows only the list for that mode and
 * pushes the loaded data into the adapter. An adapter must be set before dataLoaded for the data
 * to reach it. adjustWidth sizes the active list and the panel together.
 */
package com.valnoro.android.autocomplete.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valnoro.android.R;

import java.util.List;

public class HelpAddUserDialog extends PopupWindow
{
    public ListView mList;
    public ExpandableListView mExpandableList;
    private LinearLayout mLoadingSpinner;
    /**
     * Held as Object because the two modes use unrelated adapter types. dataLoaded casts it per
     * mode, so the flat adapter must be a HelpAddUserAdapter and the expandable one a
     * HelpAddUserExpandableAdapter.
     */
    private Object mCurrentAdapter;
    private boolean mExpandableMode;

    public HelpAddUserDialog( Context context, int contentViewResourceId )
    {
        super( context );
        setBackgroundDrawable( context.getResources().getDrawable( R.drawable.rounded_border_gray ) );
        //set the content
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = layoutInflater.inflate( contentViewResourceId, null );
        setContentView( view );
        mList = (ListView) view.findViewById( R.id.lvAddHelper );
        mExpandableList = (ExpandableListView) view.findViewById( R.id.elvAddHelper );
        mLoadingSpinner = (LinearLayout) view.findViewById( R.id.llLoading );
        // The dialog starts in flat mode until setExpandableAdapter is called.
        mExpandableMode = false;
    }

    public void setAdapter( ArrayAdapter adapter )
    {
        mCurrentAdapter = adapter;
        mList.setAdapter( adapter );
        mExpandableMode = false;
    }

    public void setExpandableAdapter( BaseExpandableListAdapter adapter )
    {
        mCurrentAdapter = adapter;
        mExpandableList.setAdapter( adapter );
        mExpandableMode = true;
    }

    public void dataLoaded( List<HelpAddUserAdapter.AddUserItem> items, List expandableItems
                          , List<String> groupTitles )
    {
        mLoadingSpinner.setVisibility( View.GONE );
        // Visibility is switched even when no data or adapter is given, so the panel is always
        // hidden after this call.
        mList.setVisibility( mExpandableMode ? View.GONE : View.VISIBLE );
        mExpandableList.setVisibility( mExpandableMode ? View.VISIBLE : View.GONE );
        // A refresh needs either flat items or both grouped lists, plus an adapter; otherwise only
        // the visibility changes.
        if ( ( items != null || ( expandableItems != null && groupTitles != null ) ) && mCurrentAdapter != null )
        {
            if ( ! mExpandableMode )
            {
                ((HelpAddUserAdapter) mCurrentAdapter).refreshData( items );
            }
            else
            {
                ((HelpAddUserExpandableAdapter) mCurrentAdapter).refreshData( expandableItems, groupTitles );
            }
        }
    }

    public int adjustWidth( int editTextWidth, int anchorXLocation )
    {
        // Width is the anchor X minus the field width: anchor 900 and field 600 give 300. A field
        // wider than the anchor X gives a negative width.
        int dialogWidth = anchorXLocation - editTextWidth;
        // ExpandableListView is a ListView, so one variable covers both modes; the inactive list
        // keeps its old width.
        ListView activeList = ( mExpandableMode ? mExpandableList : mList );
        ViewGroup.LayoutParams params = activeList.getLayoutParams();
        params.width = dialogWidth;
        activeList.setLayoutParams( params );
        params = mLoadingSpinner.getLayoutParams();
        params.width = dialogWidth;
        mLoadingSpinner.setLayoutParams( params );
        return dialogWidth;
    }
}
