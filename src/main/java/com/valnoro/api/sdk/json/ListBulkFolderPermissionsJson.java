/*
 * Mutable request naming one room by numeric id and a set of folders, each given as a
 * PathOrFolderIdJson. Every field has both a getter and a setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListBulkFolderPermissionsJson extends BaseJson {
    private Set<PathOrFolderIdJson> folderPathsOrIds;
    private Integer roomId;

    public Set<PathOrFolderIdJson> getFolderPathsOrIds() {
        return folderPathsOrIds;
    }

    public void setFolderPathsOrIds(Set<PathOrFolderIdJson> folderPathsOrIds) {
        this.folderPathsOrIds = folderPathsOrIds;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
