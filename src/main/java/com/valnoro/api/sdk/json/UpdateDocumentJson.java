/*
 * Request body for updating a document with a new file name and a device type, both of which can
 * only be written through setters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class UpdateDocumentJson extends BaseJson {
    private DeviceType deviceType;
    private String newFileName;

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }
}
