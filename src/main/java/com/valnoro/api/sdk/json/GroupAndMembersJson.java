/*
 * Write-only description of a group: its name and description plus separate lists of managers and
 * members, each entry an AddMemberToGroupJson.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class GroupAndMembersJson extends BaseJson {
    private String description;
    private String groupName;
    private List<AddMemberToGroupJson> managersList;
    private List<AddMemberToGroupJson> membersList;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Stores the given list itself, so later changes to it by the caller show here.
     */
    public void setManagersList(List<AddMemberToGroupJson> managersList) {
        this.managersList = managersList;
    }

    public void setMembersList(List<AddMemberToGroupJson> membersList) {
        this.membersList = membersList;
    }
}
