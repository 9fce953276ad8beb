/*
 * Write-only request that turns read confirmation on or off for a folder in the room given by
 * UUID.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class FolderReadConfirmationEditJson extends BaseJson {
    /**
     * False unless set.
     */
    private boolean readConfirmationRequired;
    private String roomUuid;

    public void setReadConfirmationRequired(boolean readConfirmationRequired) {
        this.readConfirmationRequired = readConfirmationRequired;
    }

    public void setRoomUuid(String roomUuid) {
        this.roomUuid = roomUuid;
    }
}
