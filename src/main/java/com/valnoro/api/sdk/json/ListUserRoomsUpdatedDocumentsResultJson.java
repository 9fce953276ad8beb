/*
 * Mutable wrapper for a list of ListUserRoomUpdatedDocumentsResultJson entries; the getter and
 * setter pass the list through by reference.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class ListUserRoomsUpdatedDocumentsResultJson extends BaseJson {
    private List<ListUserRoomUpdatedDocumentsResultJson> userRoomSyncUpdate;

    public List<ListUserRoomUpdatedDocumentsResultJson> getUserRoomSyncUpdate() {
        return userRoomSyncUpdate;
    }

    public void setUserRoomSyncUpdate(List<ListUserRoomUpdatedDocumentsResultJson> userRoomSyncUpdate) {
        this.userRoomSyncUpdate = userRoomSyncUpdate;
    }
}
