// Stand-in for the container library's DeviceIDOptions (its real code is not part of this app).
package com.solmetro.gt.deviceid;

import android.hardware.power.Mode;

public class DeviceIDOptions {
    public static Object Mode;
}
