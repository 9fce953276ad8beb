/*
 * Points at one folder by GUID, numeric id or path, plus a device type. All four are set
 * independently, and nothing here requires or checks any of them.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class DeleteFolderJson extends BaseJson {
    private DeviceType deviceType;
    private String folderGuid;
    private Integer folderId;
    private String path;

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
