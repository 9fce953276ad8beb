/*
 * Receives the device id object fetched from the provider service.
 */
package com.solmetro.gd.fix;

import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;

public interface DeviceIdListener {
	public void onDeviceIdReceived(BBDDeviceIDObject deviceId);
}
