/*
 * Read-only result that ties one group of pending permission requests to its location: folder
 * path, path, room name and room uuid.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class IManageWorkspacePermissionRequestsResultsJson extends BaseJson {
    private String folderPath;
    private String path;
    private List<IManageWorkspacePendingPermissionRequestJson> permissionRequests;
    private String roomName;
    private String roomUuid;

    public String getFolderPath() {
        return folderPath;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the held list itself rather than a copy, so changes a caller makes to it show up
     * here.
     */
    public List<IManageWorkspacePendingPermissionRequestJson> getPermissionRequests() {
        return permissionRequests;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomUuid() {
        return roomUuid;
    }
}
