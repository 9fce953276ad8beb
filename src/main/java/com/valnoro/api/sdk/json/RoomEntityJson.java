/*
 * Exposes a room's managers and members as two separate MembersJson values, read through getters
 * only.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class RoomEntityJson extends BaseJson {
    private MembersJson managers;
    private MembersJson members;

    public MembersJson getManagers() {
        return managers;
    }

    public MembersJson getMembers() {
        return members;
    }
}
