// Stand-in for the container library's GDClipboardUtils: the container's clipboard policy. Without a container
// the app uses the normal clipboard, so the secure clipboard is off and pasting is allowed.
package com.solmetro.gd.content_Impl;

import android.content.Context;

public final class GDClipboardUtils {
    private static final GDClipboardUtils INSTANCE = new GDClipboardUtils();

    public static GDClipboardUtils getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isGDSecureClipBoardEnabled() {
        return false;
    }

    public boolean isPasteFromGDAppEnabled() {
        return true;
    }
}
