/*
 * Finds tokens that start with '@' for a MultiAutoCompleteTextView. A token begins at an '@' that
 * is at the very start of the text or follows a space or line break, and ends at the next space or
 * the end of the text. terminateToken appends one space after the chosen text and copies any spans
 * onto the new string.
 */
package com.valnoro.android.autocomplete.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class UserInTextTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }

        if (text instanceof Spanned) {
            // Spans are copied over from the input so styling or chip spans on the completion
            // survive the added space.
            SpannableString sp = new SpannableString(text + " ");
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
            return sp;
        } else {
            return text + " ";
        }
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor - 1;
        // look backwards for an '@' that follows a space or a line break
        while (i > 0) {
            if (text.charAt(i) == '@' && (text.charAt(i - 1) == ' ' || text.charAt(i - 1) == '\n')) {
                break;
            }

            i--;
        }

        // The loop never tests index 0, so a leading '@' is handled here. It only wins when no
        // later '@' after a space or line break was found.
        if (i == 0 && text != null && text.toString().length() > 0 && text.charAt(0) == '@') {
            return 0;
        }

        if (i < 1 || text.charAt(i) != '@')
            return cursor;

        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        // With "ab cd" and cursor 0, this returns 2, the first space. Without a space it returns
        // the full length.
        while (i < len) {
            if (text.charAt(i) == ' ') {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }
}
