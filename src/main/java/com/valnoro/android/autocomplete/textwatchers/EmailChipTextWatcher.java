package com.valnoro.android.autocomplete.textwatchers;

import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import com.valnoro.android.activity.IButtonEnabler;
import com.valnoro.android.autocomplete.adapter.AutoCompleteGroupAdapter;
import com.valnoro.android.autocomplete.adapter.ContactDetail;

/**
 * The TextWatcher this is attached to is for the MultiAutoCompleteTextView. It turns typed e-mail
 * addresses and selected contacts into chips, and when a space is deleted it removes the word
 * span that was applied for the chip.
 */
public class EmailChipTextWatcher extends BaseChipTextWatcher {
    private boolean mOneAdded = false;
    private boolean mInvalidatingEmail = false;
    private boolean mTextToBeRemoved = false;
    /**
     * Position and length of the text after the edited range, recorded before the edit so it can
     * be removed after an autocomplete selection.
     */
    private int mTextPosToBeRemoved = 0;
    private int mTextLenToBeRemoved = 0;

    private FocusLostListener mFocusListener = new FocusLostListener();

    public EmailChipTextWatcher(final MultiAutoCompleteTextView toAutoComplete, final IButtonEnabler btn) {
        this(toAutoComplete, btn, false);
    }

    public EmailChipTextWatcher(final MultiAutoCompleteTextView toAutoComplete, final IButtonEnabler btn, final Boolean inlineChips) {
        super(toAutoComplete, btn);
        mInlineTextChips = inlineChips;
        toAutoComplete.setOnFocusChangeListener(mFocusListener);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // The space appended by the focus listener lands here; all flags are reset so that edit
        // neither creates nor removes a chip.
        if (mInvalidatingEmail) {
            mOneAdded = false;
            mSpaceDeleted = false;
            mInvalidatingEmail = false;
            return;
        }


        // Exactly one character inserted; afterTextChanged then checks whether it was a space that
        // closes the word.
        if ((count == 0) && (after == 1)) {
            mOneAdded = true;
        } else {
            mOneAdded = false;
        }

        // Any shrinking edit counts as a possible chip deletion if the text contains a space
        // anywhere.
        if ((count > after) && s.toString().contains(" ")) {
            mSpaceDeleted = true;
        } else {
            mSpaceDeleted = false;
        }

        // We need to do this here because when the buffer gets written back, it will cause
        // this text watcher to get invoked again.
        // it all still happens before anything is modified.
        //
        if (s.toString().length() > (start + count)) {
            // Once applied, the text after the replaced range starts at start + after. Replacing 3
            // characters at 5 with 10 in a 20-character buffer records position 15 and length 12.
            mTextToBeRemoved = true;
            mTextPosToBeRemoved = start + after;
            mTextLenToBeRemoved = s.toString().length() - (start + count);
        } else {
            mTextToBeRemoved = false;
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // if the text has been modified programatically by us, then bail out
        if (IsProgrammaticallyDeleting ()) { return; }

        // the tokenizer set our parent's auto-select flag. We need to deal
        // w/ it whether or not it really was a selection or not. see if
        // we have a recipient and transform it...
        //
        if (mAutoSelected) {
            mAutoSelected = false;

            // This is where we need to remove the word that will get inserted.
            // this will be recalled, so be careful.
            if (mTextToBeRemoved) {
                // mAutoSelected is cleared before this replace, so the nested callback it causes
                // does not repeat the removal.
                s.replace(mTextPosToBeRemoved, mTextPosToBeRemoved + mTextLenToBeRemoved, "");
            }
        } else if (mOneAdded && (s.charAt(s.length() - 1) == ' ')) {
            // A space typed at the very end closes the word; trim drops that space before
            // validation.
            validateRecipient(s, true);
        } else if (mSpaceDeleted && !mInvalidatingEmail) {
            //
            // We needed to delete a contact chip
            //
            ImageSpan[] isSpans = s.getSpans(
                    (mToAutoComplete.getSelectionStart() < 0) ? 0 : mToAutoComplete.getSelectionStart(),
                    (mToAutoComplete.getSelectionEnd() < 0) ? 0 : mToAutoComplete.getSelectionEnd(),
                    ImageSpan.class);

            int start, end;
            // Removes the last chip image touching the selection, both its text and span, and
            // reports it via chipRemoved.
            if (isSpans.length > 0) {
                ImageSpan isSpan = isSpans[isSpans.length - 1];

                start = s.getSpanStart(isSpan);
                end = s.getSpanEnd(isSpan);

                s.replace(start, end, "");
                s.removeSpan(isSpan);
                chipRemoved(isSpan.getSource());
            }
        }
    }

    private boolean validateRecipient(Editable e, boolean trim) {
        int wordStart;
        String rawBufferString; // this includes the entire string (from the beginning always), not just the last word, so we can use that to pick the last precise word

        // With trim, the final character (the typed space) is excluded.
        if (trim) { rawBufferString = "" + e.subSequence(0, e.length() - 1); } else { rawBufferString = e.toString(); }

        // Inline chips strip all trailing spaces, and are made only from a list selection, never
        // from a typed address.
        if (mInlineTextChips == Boolean.TRUE) {
            rawBufferString = e.toString();
            if (trim) {
                while (rawBufferString.endsWith(" ")) {
                    rawBufferString = rawBufferString.substring(0, rawBufferString.length() - 1);
                }
            }
            if (mLastItemSelected==null) {
                return false;
            }
        }


        // Get all the ImageSpans (ie the lists/users that we have already enterred)
        ImageSpan[] spans = e.getSpans(0, rawBufferString.length(), ImageSpan.class);

        if (spans.length > 0) {
            ImageSpan imageSpan = spans[spans.length - 1];

            int spanEnd = e.getSpanEnd(imageSpan);

            // move ahead past the space after the span
            wordStart = spanEnd + 1;
        } else {
            // get the substring from the first letter
            wordStart = 0;
        }

        // Nothing follows the last chip and its separator, so no chip is made.
        if (wordStart >= rawBufferString.length()) {
            return false;
        }


        // get the precise, and only, word in parameter
        //
        String distinctBufferString = rawBufferString.substring(wordStart, rawBufferString.length());

        // A group selection is chipped from the word after the last chip, labelled with the item's
        // name when its type is known, otherwise with an empty name.
        if ((mLastItemSelected != null) && mLastItemSelected.isGroup()) {
            String displayName = "";
            if (mLastItemSelected instanceof ContactDetail) {
                displayName = ((ContactDetail) mLastItemSelected).getName();
            } else if (mLastItemSelected instanceof AutoCompleteGroupAdapter.WorkspaceEntityListItem) {
                displayName = ((AutoCompleteGroupAdapter.WorkspaceEntityListItem) mLastItemSelected).getName();
            }

            addTextChip(distinctBufferString, wordStart, mToAutoComplete.getText(), false, false, null, mLastItemSelected.isGroup(), mLastItemSelected.isToAllGroups(), mLastItemSelected.isToAllPermitedMembers(), displayName);

            mLastItemSelected = null;
        } else if ((mLastItemSelected != null) && (mLastItemSelected.isExchangeContact() || mLastItemSelected.isToAllPermitedMembers() || mInlineTextChips == Boolean.TRUE)) {
            // get precise position. count backwards from the end of the length - 1 (the extra space)
            // this is in case we're in the middle of the edittext area when a contact selection was made

            wordStart = e.length() - mWordLength - 1; // -1 because we don't want to include the first space

            if (mInlineTextChips == Boolean.TRUE) {
                // The inline word runs back from the cursor to the previous space or line break.
                // "hi @ann " with the cursor at 8 gives wordStart 3 and length 4; a cursor at 0
                // uses the whole text.
                int endPos = mToAutoComplete.getSelectionStart() > 0 ?  mToAutoComplete.getSelectionStart() : e.toString().length();
                rawBufferString = e.toString().substring(0, endPos);
                while (rawBufferString.endsWith(" ")) {
                    rawBufferString = rawBufferString.substring(0, rawBufferString.length() - 1);
                }
                wordStart = Math.max(rawBufferString.lastIndexOf(" "), rawBufferString.lastIndexOf("\n")) + 1;
                mWordLength = rawBufferString.length() - wordStart;
            }

            distinctBufferString = e.subSequence(wordStart, wordStart + mWordLength) + "";

            // Unless the item is isToAllPermitedMembers, it must be a ContactDetail for these
            // casts.
            addTextChip(distinctBufferString, wordStart, mToAutoComplete.getText(), true, mLastItemSelected.isDistributionList(), (mLastItemSelected.isToAllPermitedMembers() ? null : ((ContactDetail) mLastItemSelected).getActiveDirectoryGroup()), false, false, mLastItemSelected.isToAllPermitedMembers(), (mLastItemSelected.isToAllPermitedMembers() ? mLastItemSelected.getDisplayName() : ((ContactDetail) mLastItemSelected).getName()));
            mLastItemSelected = null;
        } else if (isValidEmail(distinctBufferString)) {
            addTextChip(distinctBufferString, wordStart, mToAutoComplete.getText(), false, false, null, false, false, false);
        } else {
            return false;
        }
        return true;

    }

    public static boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Get notified when the user moves focus out of the recipient edit text.
     */
    private class FocusLostListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs only when inline chips are off, and on any focus change, gained as well as
            // lost.
            if (mInlineTextChips == Boolean.FALSE) {

                if (validateRecipient(mToAutoComplete.getText(), false)) {
                    // Set before the append so beforeTextChanged ignores the edit the append
                    // causes.
                    mInvalidatingEmail = true;

                    // The last word in the buffer was converted to a contact chip; add
                    // a space at the end to bump it off the final word.
                    //
                    mToAutoComplete.getText().append(" ");
                }
            }
        }
    }
}
