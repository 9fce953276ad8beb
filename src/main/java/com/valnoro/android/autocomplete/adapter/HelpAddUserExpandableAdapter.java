/*
 * Adapts groups of AddUserItem rows for an expandable list. Each group is headed by the title at
 * the same index in a parallel list. Child rows are built like HelpAddUserAdapter rows and send
 * checkbox and title clicks to HelpAddUserAdapter.itemClicked with send mode off. So they edit the
 * same MultiAutoCompleteTextView and chip watcher. refreshData swaps both lists together, keeping
 * group i aligned with title i.
 */
package com.valnoro.android.autocomplete.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.autocomplete.textwatchers.BaseChipTextWatcher;

import java.util.List;

public class HelpAddUserExpandableAdapter extends BaseExpandableListAdapter
{
    private Context mContext;
    /**
     * Outer index is the group, inner index the child; getGroupView indexes mGroupTitles by the
     * same group index, so both lists must cover the same number of groups.
     */
    private List<List<HelpAddUserAdapter.AddUserItem>> mItems;
    private BaseChipTextWatcher mChipWatcher;
    private MultiAutoCompleteTextView mToAutoComplete;
    private SimpleSpanTokenizer mSimpleTokenizer;
    private List<String> mGroupTitles;

    public HelpAddUserExpandableAdapter( Context context, int layoutResourceId
            , List<List<HelpAddUserAdapter.AddUserItem>> items
            , BaseChipTextWatcher chipWatcher
            , MultiAutoCompleteTextView toAutoComplete
            , SimpleSpanTokenizer simpleTokenizer
            , List<String> groupTitles )
    {
        // Both lists are stored as given, not copied, so changes made by the caller show on the
        // next redraw.
        mContext = context;
        mItems = items;
        mChipWatcher = chipWatcher;
        mToAutoComplete = toAutoComplete;
        mSimpleTokenizer = simpleTokenizer;
        mGroupTitles = groupTitles;
    }

    @Override
    public Object getChild( int groupPosition, int childPosition )
    {
        // Both indexes must be in range for the current lists; nothing is checked here.
        return mItems.get( groupPosition ).get( childPosition );
    }

    @Override
    public long getChildId( int groupPosition, int childPosition )
    {
        // Ids repeat across groups, since only the child position is used; hasStableIds returns
        // false to match.
        return childPosition;
    }

    @Override
    public View getChildView( int groupPosition
                            , int childPosition
                            , boolean isLastChild
                            , View convertView
                            , ViewGroup parent )
    {
        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // A recycled row is fully rebound below: title, check state, listeners and icon.
        if ( row == null )
        {
            row = inflater.inflate( R.layout.composer_auto_complete_help_add_user_list_item, null );
        }
        TextView txtTitle = (TextView)row.findViewById( R.id.tvItem );

        HelpAddUserAdapter.AddUserItem item = mItems.get( groupPosition ).get( childPosition );
        txtTitle.setText( item.getDisplayName() );

        CheckBox cbIsSelected = (CheckBox) row.findViewById( R.id.cbIsSelected );
        cbIsSelected.setChecked( item.isSelected() );
        cbIsSelected.setOnClickListener( new CheckBoxOnClickListener( groupPosition, childPosition ) );

        txtTitle.setOnClickListener( new TextToCheckOnClickListener( cbIsSelected, groupPosition, childPosition ) );

        // Unlike the flat adapter, the icon is always shown here. getImageAsset needs every child
        // to be a WorkspaceEntityListItem.
        ImageView ivEntityType = (ImageView) row.findViewById( R.id.ivEntityType );
        int imageAssetResId = HelpAddUserAdapter.getImageAsset( item );
        ivEntityType.setImageResource( imageAssetResId );
        ivEntityType.setVisibility( View.VISIBLE );

        return row;
    }

    @Override
    public int getChildrenCount( int groupPosition )
    {
        // The sizes come straight from the current lists, so they follow refreshData at once.
        return mItems.get( groupPosition ).size();
    }

    @Override
    public Object getGroup( int groupPosition )
    {
        return mItems.get( groupPosition );
    }

    @Override
    public int getGroupCount()
    {
        return mItems.size();
    }

    @Override
    public long getGroupId( int groupPosition )
    {
        return groupPosition;
    }

    @Override
    public View getGroupView( int groupPosition
                            , boolean isExpanded
                            , View convertView
                            , ViewGroup parent )
    {
        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        if ( row == null )
        {
            row = inflater.inflate( R.layout.composer_auto_complete_help_add_user_group_title_item
                                          , null );
        }
        TextView textView = (TextView)row.findViewById( R.id.tvGroupTitle );
        // The title comes from the group's index, so mGroupTitles needs at least getGroupCount
        // entries.
        textView.setText( mGroupTitles.get( groupPosition ) );
        return row;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable( int groupPosition, int childPosition )
    {
        // Children are not selectable through the list itself; clicks are handled by the listeners
        // set on each row's checkbox and title.
        return false;
    }

    /**
     * Raw List parameters let any list in; the elements must still be lists of AddUserItem, or
     * reads fail later.
     */
    public void refreshData( List items, List<String> groupTitles )
    {
        mItems = items;
        mGroupTitles = groupTitles;
        notifyDataSetChanged();
    }

    private class TextToCheckOnClickListener implements View.OnClickListener
    {
        CheckBox mCB;
        /**
         * The listener stores indexes, not the item, so at click time it reads whatever mItems
         * holds at that moment.
         */
        int mChildPosition;
        int mGroupPosition;
        public TextToCheckOnClickListener( CheckBox cb, int groupPosition, int childPosition )
        {
            mCB = cb;
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
        }

        @Override
        public void onClick( View v )
        {
            // Toggling first means isChecked reports the new state, as a direct checkbox click
            // would.
            mCB.toggle();
            HelpAddUserAdapter.itemClicked( mCB.isChecked(), mItems.get( mGroupPosition ).get( mChildPosition )
                    , mSimpleTokenizer, mChipWatcher, mToAutoComplete, false );
        }
    }

    private class CheckBoxOnClickListener implements View.OnClickListener
    {
        int mChildPosition;
        int mGroupPosition;
        public CheckBoxOnClickListener( int groupPosition, int childPosition )
        {
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
        }

        @Override
        public void onClick( View v )
        {
            // The checkbox has already flipped when this runs, so isChecked is the new state.
            HelpAddUserAdapter.itemClicked( ((CheckBox) v).isChecked(), mItems.get( mGroupPosition )
                            .get( mChildPosition ), mSimpleTokenizer, mChipWatcher, mToAutoComplete, false );
        }
    }
}
