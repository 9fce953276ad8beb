// Stand-in for the container library's GDBlock (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

public class GDBlock {
    public static void remoteUnlock(long p0) { }
    public static boolean isMDMBlockActive() { return false; }
}
