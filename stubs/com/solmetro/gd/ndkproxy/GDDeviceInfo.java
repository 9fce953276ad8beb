// Stand-in for the container library's GDDeviceInfo (its real code is not part of this app).
package com.solmetro.gd.ndkproxy;

public class GDDeviceInfo {
    public static boolean getInstance() { return false; }
}
