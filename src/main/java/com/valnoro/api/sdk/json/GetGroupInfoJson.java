/*
 * Write-only request naming a group and the id of the room it belongs to.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetGroupInfoJson extends BaseJson {
    private String groupName;
    private Integer roomId;

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
