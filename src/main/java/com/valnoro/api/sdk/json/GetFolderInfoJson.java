/*
 * Request that locates a folder by GUID, id or path within a room given by GUID or id. The folder
 * GUID, folder id and room GUID have getters, while the path and room id can only be set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetFolderInfoJson extends BaseJson {
    private String folderGuid;
    private Integer folderId;
    private String roomGuid;
    private String path;
    private Integer roomId;

    public String getFolderGuid() {
        return folderGuid;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
