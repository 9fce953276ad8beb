/*
 * Carries a device type as a plain String, unlike the classes here that use the DeviceType enum.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DeviceTypeJson extends BaseJson {
    private String deviceType;

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
