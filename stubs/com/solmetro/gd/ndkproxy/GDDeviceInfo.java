// Stand-in for the container library's native GDDeviceInfo: facts about the device (see gt GTUtils).
package com.solmetro.gd.ndkproxy;

import com.solmetro.gt.ndkproxy.util.GTUtils;

public final class GDDeviceInfo {
    private static final GDDeviceInfo INSTANCE = new GDDeviceInfo();

    public static GDDeviceInfo getInstance() {
        return INSTANCE;
    }

    public boolean isSimulator() {
        return GTUtils.isSimulator();
    }
}
