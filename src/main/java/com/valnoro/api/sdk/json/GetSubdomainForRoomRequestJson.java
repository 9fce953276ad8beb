/*
 * Write-only request carrying one room id; the int is boxed when set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetSubdomainForRoomRequestJson extends BaseJson {
    private Integer roomId;

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}
