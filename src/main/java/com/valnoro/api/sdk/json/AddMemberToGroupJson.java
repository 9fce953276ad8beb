/*
 * Wraps one entity; AddMembersToGroupJson lists these as members and managers.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class AddMemberToGroupJson extends BaseJson {
    private PermittedEntityFromUserJson entity;

    public void setEntity(PermittedEntityFromUserJson entity) {
        this.entity = entity;
    }
}
