// Stand-in for the container library's DeviceIDCallback: receives the device id and the legacy id (or null).
package com.solmetro.gt.deviceid;

public interface DeviceIDCallback {
    void onDeviceID(String deviceId, String legacyId);
}
