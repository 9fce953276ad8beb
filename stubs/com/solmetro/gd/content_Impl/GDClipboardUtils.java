// Stand-in for the container library's GDClipboardUtils (its real code is not part of this app).
package com.solmetro.gd.content_Impl;

public class GDClipboardUtils {
    public static GDClipboardUtils getInstance(Context p0) { return null; }
    public boolean isPasteFromGDAppEnabled() { return false; }
}
