/*
 * Groups the pending permission requests on one folder with the folder's location: folder path,
 * path, room name and room UUID, plus the folder's name. The entries are
 * TransientFolderPendingPermissionRequestJson items.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class TransientFolderPermissionRequestsResultsJson extends BaseJson {
    private String folderPath;
    private String path;
    /**
     * The list is stored and returned by reference, with no copy and no null check, so an unset
     * list reads back as null.
     */
    private List<TransientFolderPendingPermissionRequestJson> permissionRequests;
    private String roomName;
    private String roomUuid;
    /**
     * folderName can only be written: setFolderName exists but no getter does.
     */
    private String folderName;

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<TransientFolderPendingPermissionRequestJson> getPermissionRequests() {
        return permissionRequests;
    }

    public void setPermissionRequests(List<TransientFolderPendingPermissionRequestJson> permissionRequests) {
        this.permissionRequests = permissionRequests;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomUuid() {
        return roomUuid;
    }

    public void setRoomUuid(String roomUuid) {
        this.roomUuid = roomUuid;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
