/*
 * Asks for more permission on a folder, given by path or id, within a room named by guid or id.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.connectors.common.BaseJson;

public class AddFolderPermissionRequestJson extends BaseJson {
    private PathOrFolderIdJson folderPathOrId;
    private PermissionRequestTypeExternalInterface requestType;
    private String roomGuid;
    private Integer roomId;

    public void setFolderPathOrId(PathOrFolderIdJson folderPathOrId) {
        this.folderPathOrId = folderPathOrId;
    }

    public void setRequestType(PermissionRequestTypeExternalInterface requestType) {
        this.requestType = requestType;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    /**
     * Takes a primitive int that autoboxes into the Integer field, so this setter can never put
     * null back; a room id left unset stays null.
     */
    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}
