/*
 * Names one room by its Integer id, which stays null until it is set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DeleteRoomJson extends BaseJson {
    private Integer roomId;

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
