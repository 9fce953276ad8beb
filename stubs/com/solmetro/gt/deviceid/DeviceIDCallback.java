// Stand-in for the container library's DeviceIDCallback (its real code is not part of this app).
package com.solmetro.gt.deviceid;

public class DeviceIDCallback {
    public void onDeviceID(String p0, Object p1) { }
    public void onDeviceID(String p0, String p1) { }
}
