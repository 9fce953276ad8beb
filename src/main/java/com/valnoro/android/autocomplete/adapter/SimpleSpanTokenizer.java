package com.valnoro.android.autocomplete.adapter;

import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.MultiAutoCompleteTextView;

import com.valnoro.android.autocomplete.textwatchers.BaseChipTextWatcher;

/**
 * Treats everything after the last chip image as the token being completed. It reads the view's
 * own selection and text, not the text and cursor arguments.
 */
public class SimpleSpanTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    MultiAutoCompleteTextView mMactv = null;
    BaseChipTextWatcher mCtw = null;

    public SimpleSpanTokenizer(final MultiAutoCompleteTextView macTV, final BaseChipTextWatcher ctw) {
        mMactv = macTV;
        mCtw = ctw;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        // Search for the first Span starting from the beginning of the line
        int selectionEnd = mMactv.getSelectionEnd();
        if (selectionEnd < 0) { selectionEnd = 0; } // in case there is no selection, -1

        Editable e = mMactv.getEditableText();

        // Get all the ImageSpans to the cursors position
        ImageSpan[] spans = e.getSpans(0, selectionEnd, ImageSpan.class);

        if (spans.length>0){
            ImageSpan imageSpan = spans[spans.length-1];

            // The +1 skips the single separator character that follows each chip; a chip spanning
            // 0 to 5 makes the token start at 6.
            int spanEnd = e.getSpanEnd(imageSpan) + 1;

            return spanEnd;
        }

        return 0;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        return text.length();
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        // Only records the selection; the watcher's afterTextChanged reads and clears
        // mAutoSelected and uses mWordLength to find the inserted word.
        mCtw.mAutoSelected = true;
        mCtw.mWordLength = text.length();

        // Return the original text. We'll change it dynamically in our TextWatcher
        return text;
    }

    /**
     * Do we have any random text at the end?
     */
    public boolean hasTextAtEnd() {
        return !getTrailingText().trim().equals("");
    }

    /**
     * What text is at the end of the chip section?
     */
    public String getTrailingText () { return getTrailingText(false); }
    public String getTrailingText (boolean removeIt) {
        Editable e = mMactv.getEditableText();

        int end = e.length();

        int length = 0;
        // Get all the ClickSpans
        BaseChipTextWatcher.ClickSpan[] cSpans = e.getSpans(0, end, BaseChipTextWatcher.ClickSpan.class);

        if (cSpans.length>0){
            BaseChipTextWatcher.ClickSpan Span = cSpans[cSpans.length-1];

            length = e.getSpanEnd (Span) + 1;
        }
        // Caps the +1 when the last chip ends the buffer, so the substring below never runs past
        // the end.
        if (length > e.length()) { length = e.length(); }

        String all = e.toString();
        // Should we literally delete this stuff from the edit text?
        if (removeIt) { e.replace(length,all.length(),""); }


        return all.substring(length,all.length());
    }
}
