// Stand-in for the container library's DeviceIDOptions: how the device id is looked up.
package com.solmetro.gt.deviceid;

public final class DeviceIDOptions {
    public static final class Mode {
        public static final int DEFAULT = 0;
        public static final int INCLUDE_LEGACY = 1;
    }
}
