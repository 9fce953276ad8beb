/*
 * Groups the pending permission requests for one folder with that folder's id, name and path and
 * with its room's id and name; every field has a getter and setter pair.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class FolderPendingPermissionRequestsJson extends BaseJson {
    /**
     * Boxed, so null marks an unset id.
     */
    private Integer folderId;
    private String folderName;
    private String folderPath;
    /**
     * Each element is a FolderPendingPermissionRequestJson, which also carries folder and room
     * ids; the list is stored and returned as the same reference.
     */
    private List<FolderPendingPermissionRequestJson> permissionRequests;
    private Integer roomId;
    private String roomName;

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public List<FolderPendingPermissionRequestJson> getPermissionRequests() {
        return permissionRequests;
    }

    public void setPermissionRequests(List<FolderPendingPermissionRequestJson> permissionRequests) {
        this.permissionRequests = permissionRequests;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
