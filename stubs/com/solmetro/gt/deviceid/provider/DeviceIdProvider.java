// Stand-in for the container library's DeviceIdProvider (its real code is not part of this app).
package com.solmetro.gt.deviceid.provider;

public class DeviceIdProvider {
    public static Object Stub;
    public Object getDeviceId() { return null; }
}
