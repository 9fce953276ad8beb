package com.valnoro.android.autocomplete.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

@SuppressLint("AppCompatCustomView")
public class InlineTextMultiAutoCompleteTextView extends MultiAutoCompleteTextView
{
    /**
     * Kept here because the base class has no getter for its tokenizer. It is set through
     * setTokenizer.
     */
    private MultiAutoCompleteTextView.Tokenizer mTokenizer;

    public InlineTextMultiAutoCompleteTextView( Context context )
    {
        super( context );
    }

    public InlineTextMultiAutoCompleteTextView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public InlineTextMultiAutoCompleteTextView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    /**
     * Override default behavior of the enoughToFilter, since it hard coded to match
     * full string and not chunked strings in a token
     * For example:
     * When user enter:
     * someone@example.com,Dana
     * By default the autocomplete for Dana will not work.
     * This custom implementation solve it
     */
    @Override
    public boolean enoughToFilter()
    {
        Editable text = getText();
        int end = getSelectionEnd();
        // Without a cursor or a tokenizer, nothing is filtered.
        if (end < 0 || mTokenizer == null)
        {
            return false;
        }
        int start = mTokenizer.findTokenStart( text, end );
        // The substring runs to the end of the text, not to the cursor.
        String subStringToFilter = text.toString().substring( start );
        if ( subStringToFilter.startsWith( "@" ))//TODO: make regex in order to include also words like '#what'
        {
            int posSubLength = subStringToFilter.indexOf( " " );
            // E.g. with "@dan more", the token starting at 0 and the cursor at 2, the word ends at
            // 4, so 4 - 0 = 4 is compared with the threshold.
            int endWord = start + ( posSubLength < 0 ? subStringToFilter.length() : posSubLength );
            if ( endWord > end )
            {
                end = endWord; //the cursor is inside an '@' word, so measure up to the end of that word
            }
        }
        return end - start >= getThreshold();
    }

    @Override
    public void setTokenizer( MultiAutoCompleteTextView.Tokenizer tokenizer )
    {
        mTokenizer = tokenizer;
        // Also passed to the base class, so its own filtering and replacing use the same
        // tokenizer.
        super.setTokenizer( tokenizer );
    }
}
