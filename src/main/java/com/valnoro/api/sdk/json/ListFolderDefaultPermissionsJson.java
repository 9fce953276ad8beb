/*
 * Request pointing at one folder's default permissions. It names the room both by guid and by
 * numeric id, and the folder by a PathOrFolderIdJson.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ListFolderDefaultPermissionsJson extends BaseJson {
    private String roomGuid;
    private Integer roomId;
    /**
     * The folder reference has only a setter, while the room guid and id can also be read back.
     */
    private PathOrFolderIdJson folderPathOrId;

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public void setFolderPathOrId(PathOrFolderIdJson folderPathOrId) {
        this.folderPathOrId = folderPathOrId;
    }
}
