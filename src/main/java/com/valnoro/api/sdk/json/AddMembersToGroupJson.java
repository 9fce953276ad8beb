/*
 * Two lists of AddMemberToGroupJson, one of managers and one of members. Lists keep order and
 * duplicates, and nothing here stops one entity from appearing in both.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class AddMembersToGroupJson extends BaseJson {
    private List<AddMemberToGroupJson> managersList;
    private List<AddMemberToGroupJson> membersList;

    public void setManagersList(List<AddMemberToGroupJson> managersList) {
        this.managersList = managersList;
    }

    public void setMembersList(List<AddMemberToGroupJson> membersList) {
        this.membersList = membersList;
    }
}
