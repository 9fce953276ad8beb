/*
 * Groups the pending permission requests of one document with where the document lives: folder
 * path, path, name, room name, workspace UUID and content type. The list of
 * TransientDocumentPendingPermissionRequestJson entries is the payload; the other fields locate
 * the document.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class TransientDocumentPermissionRequestsResultsJson extends BaseJson {
    private String folderPath;
    private String name;
    private String path;
    /**
     * The setter stores the caller's list and the getter returns it unchanged, so edits through
     * either reference affect the same list.
     */
    private List<TransientDocumentPendingPermissionRequestJson> permissionRequests;
    private String roomName;
    private String workspaceUuid;
    /**
     * contentType has a setter but no getter, unlike every other field in this class.
     */
    private String contentType;

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<TransientDocumentPendingPermissionRequestJson> getPermissionRequests() {
        return permissionRequests;
    }

    public void setPermissionRequests(List<TransientDocumentPendingPermissionRequestJson> permissionRequests) {
        this.permissionRequests = permissionRequests;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
