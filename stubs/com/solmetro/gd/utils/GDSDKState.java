// Stand-in for the container library's GDSDKState (its real code is not part of this app).
package com.solmetro.gd.utils;

public class GDSDKState {
    private static final GDSDKState INSTANCE = new GDSDKState();

    public static GDSDKState getInstance() { return INSTANCE; }
}
