/*
 * Compile-time constants shared by the viewer classes: debug and profiling switches, background
 * colors, and sizes for tiles, thumbnails, caching, zoom and page spacing. Because they are static
 * final primitives and strings, changing one requires recompiling every class that reads it.
 */
package com.valnoro.android.pdf.viewer;

import android.graphics.Color;

public interface ViewerDevConfig {

    static final boolean USE_V1_PDF_VIEWER = false;

    static final boolean PROFILE_PDF_LOAD = false;

    static final boolean PROFILE_PDF_PAGE_LOAD1 = false;

    static final boolean STORE_IN_LOCAL = false;

    static final boolean USE_STATIC_DEVICE_ID = false;

    static final boolean renderDebugInfo = false;

    static final boolean USE_DEFAULT_USER_EMAIL = false;

    static final String DEFAULT_USER_EMAIL = "viewer.user@mail.example";

    final static boolean LOAD_CACHE_AHEAD = true;

    /**
     * Packed ARGB color ints from android.graphics.Color: gray for the view behind the pages and
     * white for the page area.
     */
    static final int PDF_VIEW_BACKGROUND = Color.GRAY;

    static final int PAGE_VIEW_BACKGROUND = Color.WHITE;

    static final int PAGE_NUMBER_SHOW_DURATION=1500;

    final static int THUMB_SIZE = 1000;

    // Size of a tile, in px
    final static int TILE_SIZE = 256;

    final static int IMAGE_CACHE_PERCENTAGE=12;

    static final int PAGE_DIMEN_PRELOAD_COUNT=1;

    static final float MAX_ZOOM=10f;

    static final float MINIMUM_SCALE_INCREMENT = 0.015f;

    static final float PAGE_SPACING=12;

    static final float HORIZONTAL_PADDING=12;
}
