// Stand-in for the container library's GDDeviceInfo (its real code is not part of this app).
package com.solmetro.gd.ndkproxy;

public class GDDeviceInfo {
    private static final GDDeviceInfo INSTANCE = new GDDeviceInfo();

    public static GDDeviceInfo getInstance() { return INSTANCE; }
}
