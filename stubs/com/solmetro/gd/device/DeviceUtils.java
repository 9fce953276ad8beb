// Stand-in for the container library's DeviceUtils (its real code is not part of this app).
package com.solmetro.gd.device;

import android.content.Context;

public class DeviceUtils {
    public static Object isUser0(Context p0) { return null; }
    public static Object getLegacyDeviceId(Context p0) { return null; }
}
