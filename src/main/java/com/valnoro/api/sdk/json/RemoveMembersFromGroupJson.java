/*
 * Names a group and a room, and the MembersJson to take out of that group, set field by field;
 * nothing checks the room id or that members is non-null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class RemoveMembersFromGroupJson extends BaseJson {
    private String groupName;
    private MembersJson members;
    private Integer roomId;

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMembers(MembersJson members) {
        this.members = members;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
