/*
 * Write-only request that marks the listed users as managers of a named group in a room, or not,
 * depending on the manager flag.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class EditManagersOnGroupJson extends BaseJson {
    private String groupName;
    /**
     * Defaults to false if never set.
     */
    private boolean manager;
    private Integer roomId;
    private List<String> users;

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }
}
