// Stand-in for the container library's GDSDKState: whether the container has wiped this app (never here).
package com.solmetro.gd.utils;

public final class GDSDKState {
    private static final GDSDKState INSTANCE = new GDSDKState();

    public static GDSDKState getInstance() {
        return INSTANCE;
    }

    public boolean isWiped() {
        return false;
    }
}
