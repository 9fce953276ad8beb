/*
 * Request naming documents and folders by guid, together with one room given both by guid and by
 * numeric id.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListPermissionDetailsJson extends BaseJson {
    /**
     * Only the document guids and the room id have getters; the folder guids and the room guid can
     * be set but not read back.
     */
    private Set<String> documentGuids;
    private Set<String> folderGuids;
    private String roomGuid;
    private Integer roomId;

    public Set<String> getDocumentGuids() {
        return documentGuids;
    }

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public void setFolderGuids(Set<String> folderGuids) {
        this.folderGuids = folderGuids;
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
}
