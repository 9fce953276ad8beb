package com.valnoro.android.autocomplete.textwatchers;

import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.MultiAutoCompleteTextView;

import com.valnoro.android.WDLog;
import com.valnoro.android.activity.IButtonEnabler;

/**
 * Turns a selected group into a chip once the entry ends with a space, and removes a chip when
 * text containing a space shrinks.
 */
public class GroupChipTextWatcher extends BaseChipTextWatcher {

    private boolean mConvertToChip = false;

    public GroupChipTextWatcher(final MultiAutoCompleteTextView toAutoComplete, final IButtonEnabler btn) {
        super(toAutoComplete, btn);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if ((count > after) && s.toString().contains(" ")) {
            mSpaceDeleted = true;
        } else {
            mSpaceDeleted = false;
        }
    }


    @Override
    public void afterTextChanged(final Editable s) {
        // if the text has been modified programatically by us, then bail out
        if (IsProgrammaticallyDeleting ()) { return; }

        if (s.length() == 0) { return; }

        // Finishes a conversion left pending when the previous pass appended the separating space.
        if (mConvertToChip) { convertToChip(s); }

        // the tokenizer set our parent's auto-select flag. We need to deal
        // w/ it whether or not it really was a selection or not. see if
        // we have a recipient and transform it...
        //
        if (mAutoSelected) {
            mAutoSelected = false;

            if (mLastItemSelected!=null) {
                // make sure there is a space after this entry before converting it
                //
                mConvertToChip = true;

                // The append re-enters afterTextChanged with mConvertToChip set, and the
                // conversion runs there; otherwise it runs now.
                if (s.charAt(s.length() - 1) != ' ') {
                    s.append(" ");
                } else {
                    convertToChip(s);
                }
            }
        } else if (mSpaceDeleted) {
            /* We needed to delete a chip! */
            ImageSpan[] isSpans = s.getSpans(
                    (mToAutoComplete.getSelectionStart() < 0) ? 0 : mToAutoComplete.getSelectionStart(),
                    (mToAutoComplete.getSelectionEnd() < 0) ? 0 : mToAutoComplete.getSelectionEnd(),
                    ImageSpan.class);

            int start, end;

            if (isSpans.length>0){
                ImageSpan isSpan = isSpans[isSpans.length-1];

                start = s.getSpanStart (isSpan);
                end = s.getSpanEnd (isSpan);

                s.replace(start, end, "");
                s.removeSpan(isSpan);
                chipRemoved (isSpan.getSource());
            }
        }

        // Every change moves the cursor to the end of the text.
        mToAutoComplete.setSelection(mToAutoComplete.length());
    }


    protected void convertToChip (final Editable e) {
        try {
            mConvertToChip = false;

            // drop the trailing space after the group name
            String nameAndSpace = "" + e.subSequence(0, e.length() - 1);
            // The word is the last mWordLength characters before the trailing space; "abc def "
            // with mWordLength 3 gives wordStart 4 and "def".
            int wordStart = nameAndSpace.length() - mWordLength;
            String distinctBufferString = nameAndSpace.substring(wordStart, nameAndSpace.length());

            addTextChip(distinctBufferString, wordStart, mToAutoComplete.getText(), false, false, null,mLastItemSelected.isGroup(),mLastItemSelected.isToAllGroups(),mLastItemSelected.isToAllPermitedMembers());

            mLastItemSelected = null;
        } catch(Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        }
    }

}
