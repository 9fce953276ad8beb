/*
 * Shows AddUserItem rows, each with a checkbox and, outside send mode, an entity-type icon.
 * Checkbox and title clicks become edits of a linked MultiAutoCompleteTextView. Both click
 * listeners go through the static itemClicked, which the expandable adapter also uses. Checking an
 * item appends its autocomplete name and records it in the chip watcher; unchecking deletes the
 * matching ClickSpan chip. getCount, getView and the listeners read mItems, and refreshData
 * replaces it.
 */
package com.valnoro.android.autocomplete.adapter;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.autocomplete.textwatchers.BaseChipTextWatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HelpAddUserAdapter extends ArrayAdapter
{
    private Context mContext;
    private List<AddUserItem> mItems;
    private BaseChipTextWatcher mChipWatcher;
    private MultiAutoCompleteTextView mToAutoComplete;
    private boolean mInSendMode;
    private SimpleSpanTokenizer mSimpleTokenizer;
    /**
     * Sentinel for "no matching chip span found" in itemClicked.
     */
    private static int NOT_FOUND = -1;

    public HelpAddUserAdapter( Context context, int layoutResourceId, Object[] items, BaseChipTextWatcher chipWatcher
                             , MultiAutoCompleteTextView toAutoComplete, boolean inSendMode
                             , SimpleSpanTokenizer simpleTokenizer )
    {
        super( context, layoutResourceId, items );
        mContext = context;
        // Copies into a new, growable ArrayList. The raw cast turns Object[] into a
        // List<AddUserItem> without checking each element, so a wrong element type fails only when
        // it is read.
        mItems = new ArrayList<AddUserItem>( (List) Arrays.asList( items ) );;
        mChipWatcher = chipWatcher;
        mToAutoComplete = toAutoComplete;
        mInSendMode = inSendMode;
        mSimpleTokenizer = simpleTokenizer;
    }

    @Override
    public int getItemViewType( int position )
    {
        return super.getItemViewType( position );
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // A recycled row keeps the previous position's values, so the title, check state and
        // listeners below are set again on every call.
        if ( row == null )
        {
            row = inflater.inflate( R.layout.composer_auto_complete_help_add_user_list_item, null );
        }
        TextView txtTitle = (TextView)row.findViewById( R.id.tvItem );

        AddUserItem item = mItems.get( position );
        txtTitle.setText( item.getDisplayName() );

        CheckBox cbIsSelected = (CheckBox) row.findViewById( R.id.cbIsSelected );
        cbIsSelected.setChecked( item.isSelected() );
        // Each bind creates listeners for this position; the item itself is looked up in mItems at
        // click time.
        cbIsSelected.setOnClickListener( new CheckBoxOnClickListener( position ) );

        txtTitle.setOnClickListener( new TextToCheckOnClickListener( cbIsSelected, position ) );

        // The entity icon is bound only when not in send mode.
        if ( ! mInSendMode ) //TODO: only entity type for special in Distribution list !!!!!!
        {
            ImageView ivEntityType = (ImageView) row.findViewById( R.id.ivEntityType );
            int imageAssetResId = getImageAsset( item );
            ivEntityType.setImageResource( imageAssetResId );
            ivEntityType.setVisibility( View.VISIBLE );
        }

        return row;
    }

    /**
     * The item must be an AutoCompleteGroupAdapter.WorkspaceEntityListItem, because the cast fails
     * for any other AddUserItem. Entity types other than the two listed keep the group icon.
     */
    public static int getImageAsset( AddUserItem item )
    {
        int imageAsset = R.drawable.wd_ic_group_black_24dp;
        switch ( ((AutoCompleteGroupAdapter.WorkspaceEntityListItem) item).getEntityType() )
        {
            case ACTIVE_DIRECTORY_GROUP:
                imageAsset = R.drawable.ad_group;
                break;
            case USER:
                imageAsset = R.drawable.wd_ic_person_black_24dp;
                break;
        }
        return imageAsset;
    }

    private class TextToCheckOnClickListener implements View.OnClickListener
    {
        CheckBox mCB;
        int mPosition;
        public TextToCheckOnClickListener( CheckBox cb, int position )
        {
            mCB = cb;
            mPosition = position;
        }

        @Override
        public void onClick( View v )
        {
            // Toggling first means isChecked reports the new state, matching what a direct
            // checkbox click would report.
            mCB.toggle();
            itemClicked( mCB.isChecked(), mItems.get( mPosition ), mSimpleTokenizer, mChipWatcher, mToAutoComplete
                       , mInSendMode);
        }
    }

    private class CheckBoxOnClickListener implements View.OnClickListener
    {
        int mPosition;
        public CheckBoxOnClickListener( int position )
        {
            mPosition = position;
        }

        @Override
        public void onClick( View v )
        {
            // Clicking the checkbox has already flipped it, so isChecked is the new state.
            itemClicked( ( (CheckBox) v ).isChecked(), mItems.get( mPosition ), mSimpleTokenizer, mChipWatcher
                       , mToAutoComplete, mInSendMode);
        }
    }

    //true = elemente was selected/deselected. false = it wasn't
    public static boolean itemClicked( boolean isChecked, AddUserItem item, SimpleSpanTokenizer simpleTokenizer
                                     , BaseChipTextWatcher chipWatcher, MultiAutoCompleteTextView toAutoComplete
                                     , boolean isInSendMode)
    {
        // Stays null unless the tokenizer reports trailing text; it is read before any edit so it
        // can be put back if the click is not applied.
        String lastToken = null;
        boolean returnedValue = true;
        //save old text (email address) if there is any
        if ( simpleTokenizer != null && simpleTokenizer.hasTextAtEnd() )
        {
            lastToken = simpleTokenizer.getTrailingText( true );
        }
        if ( isChecked )
        {
            chipWatcher.setLastItemSelected( item );
            // The watcher's last item, auto-selected flag and word length are set before the field
            // text changes. A name of 9 characters sets mWordLength to 9.
            chipWatcher.mAutoSelected = true;
            chipWatcher.mWordLength = item.getAutoCompleteName().length();

            // With no field, the item's toString is written into the watcher's own text view. The
            // result is false, so the item's selection flag is not changed.
            if ( toAutoComplete != null ) //not all groups
            {
                toAutoComplete.getText().append( item.getAutoCompleteName() );
                if ( isInSendMode )
                {
                    toAutoComplete.getEditableText().append( " " );
                }
            }
            else //hidden member
            {
                //just copy date and continue running the code
                chipWatcher.getAutoCompleteTextView().setText( item.toString() );
                returnedValue = false;
            }
        }
        else if ( toAutoComplete != null ) //uncheck - remove span (bubble)
        {
            Editable text = toAutoComplete.getText();
            BaseChipTextWatcher.ClickSpan[] recipientsSpans = text.getSpans( 0
                                                                           , toAutoComplete.getText().length()
                                                                           , BaseChipTextWatcher.ClickSpan.class );
            int indexStartSpan = NOT_FOUND;
            int indexEndSpan = NOT_FOUND;
            int snapshot = 0;
            // A linear scan stops at the first chip whose email equals the item's autocomplete
            // name. The end is one past the span end, so the character after the chip goes too: a
            // chip spanning 0 to 10 deletes 0 to 11.
            while ( indexStartSpan == NOT_FOUND && snapshot < recipientsSpans.length )
            {
                if ( recipientsSpans[ snapshot ].getEmail().equals( item.getAutoCompleteName() ) )
                {
                    indexStartSpan = text.getSpanStart( recipientsSpans[ snapshot ] );
                    indexEndSpan = text.getSpanEnd( recipientsSpans[ snapshot ] ) + 1;
                }
                snapshot++;
            }
            if ( indexStartSpan != NOT_FOUND && indexEndSpan != NOT_FOUND )
            {
                text.delete( indexStartSpan, indexEndSpan );
            }
            else
            {
                // No matching chip means nothing was removed, so the result is false and the
                // selection flag stays as it was.
                returnedValue = false;
            }
        }
        // Only an applied click updates the item's selection flag. Unchecking with no field also
        // counts as applied and clears the flag.
        if ( returnedValue )
        {
            item.setIsSelected( isChecked );
        }
        // The saved trailing text is appended again only when the click was not applied.
        if ( lastToken != null && ! returnedValue )
        {
            toAutoComplete.getEditableText().append( lastToken );
        }
        return returnedValue;
    }

    public List<AddUserItem> getItems()
    {
        return mItems;
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    /**
     * The given list is stored as is, not copied, so later changes to it show on the next redraw.
     */
    public void refreshData( List<AddUserItem> items )
    {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Row model shared by both adapters and by the watcher; getAutoCompleteName is the text
     * written into the field and matched against chip emails.
     */
    public interface AddUserItem
    {
        boolean isToAllPermitedMembers();
        boolean isGroup();
        boolean isToAllGroups();
        void setIsSelected(boolean isSelected);
        String getAutoCompleteName();//TODO: email / user name (only UserObj has)
        String getDisplayName(); //TODO: change to something not confusing with 'PLAIN-TEXT" substitute all toString in impl.
        boolean isSelected();
        boolean isExchangeContact();
        boolean isDistributionList();
    }
}
