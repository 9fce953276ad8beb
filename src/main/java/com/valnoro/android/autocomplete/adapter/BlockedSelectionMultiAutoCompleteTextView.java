/*
 * Extends MultiAutoCompleteTextView to keep the cursor out of the text covered by ImageSpan chips.
 * It decides whether to filter by counting only the characters after the last space. It also
 * catches exceptions from touch handling, text replacement and filtering. The threshold lives in
 * its own field, so setThreshold, getThreshold and enoughToFilter all use the same value.
 */
package com.valnoro.android.autocomplete.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.MultiAutoCompleteTextView;

import com.valnoro.android.WDLog;

public class BlockedSelectionMultiAutoCompleteTextView extends MultiAutoCompleteTextView
{
    public static int DEFAULT_THRESHHOLD = 2;
    private int myThreshold = DEFAULT_THRESHHOLD;

    public BlockedSelectionMultiAutoCompleteTextView( Context context )
    {
        super( context );
    }

    public BlockedSelectionMultiAutoCompleteTextView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public BlockedSelectionMultiAutoCompleteTextView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    @Override
    protected void onSelectionChanged( int selStart, int selEnd )
    {
        if ( selStart < 0 )
        {
            // If selStart is negative we are in an initialization state.
            return;
        }
        Editable text = getText();
        int length = text.length();
        ImageSpan[] spans = text.getSpans( 0, length, ImageSpan.class );
        int estimatedLowerBound = 0;
        if ( spans.length > 0 )
        {
            // The bound is one past the end of the span that getSpans returns last. For example,
            // if that chip ends at index 12, a cursor placed anywhere from 0 to 12 is moved to 13.
            estimatedLowerBound = text.getSpanEnd( spans[ spans.length - 1 ] ) + 1;
        }
        // A selection that starts before the bound collapses to a single cursor at the bound, and
        // selEnd is dropped; any other selection is applied again unchanged.
        if ( selStart < estimatedLowerBound )
        {
            setSelection( estimatedLowerBound );
        }
        else
        {
            setSelection( selStart, selEnd );
        }
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        try
        {
            return super.onTouchEvent( event );
        }
        catch ( Exception e )
        {
           return true;//TODO: don;t know exactly what to return here...
        }
    }

    public void setThreshold(int threshold)
    {
        // Negative values are clamped to 0, so the threshold is never below zero.
        myThreshold = threshold < 0 ? 0 : threshold;
    }

    @Override
    public boolean enoughToFilter() // counts only the characters after the last space
    {
        int charNum = getText().length();
        if (charNum > 0)
        {
            // For "ann bo", the length is 6 and lastSpace is 3, so charNum = 6 - 3 - 1 = 2, which
            // meets the default threshold of 2. If there is no space (-1) or the only space is at
            // index 0, the whole length counts.
            int lastSpace = getText().toString().lastIndexOf( " " );
            if (lastSpace > 0)
            {
                charNum = charNum - lastSpace - 1;
            }
        }
        return charNum < myThreshold ? false : true;
    }

    @Override
    public int getThreshold()
    {
        return myThreshold;
    }

    @Override
    public void replaceText( CharSequence text )
    {
        try
        {
            super.replaceText( text );
        }
        catch ( Exception e ) // a zero threshold can fail here, so retry with the default one
        {
            // A retry happens only when the threshold is 0, and it raises the threshold to the
            // default for good; the retry itself is not wrapped, and the first exception is logged
            // either way.
            if ( getThreshold() == 0 )
            {
                setThreshold( DEFAULT_THRESHHOLD );
                super.replaceText( text );
            }
            WDLog.getLog().printStackTrace( e );
            return;
        }
    }

    @Override
    public void performFiltering( CharSequence text, int keyCode )
    {
        try
        {
            super.performFiltering( text, keyCode );
        }
        catch ( Exception e ) // a zero threshold can fail here, so retry with the default one
        {
            // Same recovery as in replaceText: only a zero threshold leads to a retry, the default
            // threshold stays in place afterwards, and the exception is logged in every case.
            if ( getThreshold() == 0 )
            {
                setThreshold( DEFAULT_THRESHHOLD );
                super.performFiltering( text, keyCode );
            }
            WDLog.getLog().printStackTrace( e );
            return;
        }
    }
}
