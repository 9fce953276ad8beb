/*
 * These are the operations DeviceIDControl forwards to its chosen implementation: request an id,
 * clear stored ids, or accept a broadcast id.
 */
package com.solmetro.gd.deviceid;

import com.solmetro.gd.receiver.DeviceIDReceiver;
import com.solmetro.gt.deviceid.DeviceIDCallback;

public interface DeviceIDControlContract {
    void requestDeviceID(DeviceIDCallback dlg, boolean res);

    void clearStoredId();

    void handleBroadcastedDeviceID(String bbdDeviceID, DeviceIDReceiver deviceIDReceiver);
}
