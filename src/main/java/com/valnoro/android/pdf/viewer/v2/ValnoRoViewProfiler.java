/*
 * Holds per-page timing fields for loading, visibility and tile drawing; nothing shown here sets
 * or reads them.
 */
package com.valnoro.android.pdf.viewer.v2;

public class ValnoRoViewProfiler {
    PageProfile[] mPageProfiles;

    private class PageProfile {
        long loadStartTime;
        long loadEndTime;
        long visibleTime;
        long FirstTileDrawStartTime;
        long lasTileDrawEndTime;
    }
}
