/*
 * Keeps localized navigation labels in static strings that init fills from a Context. Until init
 * runs, the labels stay null.
 */
package com.valnoro.android.activity;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.valnoro.android.R;

public abstract class UIUtil {

    private static String arrow = "< ";

    private static String WORKSPACES_TEXT;
    private static String INBOX_TEXT;
    private static String SENT_ITEMS_TEXT;

    private UIUtil() {

    }

    /**
     * Reads the three labels from string resources; each later call overwrites them.
     */
    public static void init(Context context) {
        WORKSPACES_TEXT = context.getString(R.string.workspaces);
        INBOX_TEXT = context.getString(R.string.inbox);
        SENT_ITEMS_TEXT = context.getString(R.string.sent_items);
    }

    public static void setCurrentAndBackText(String currentText, String nextToRoot,
            TextView currentTextView, Button backButton) {
    }

}
