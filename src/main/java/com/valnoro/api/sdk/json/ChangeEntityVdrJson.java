/*
 * Changes one entity in a VDR, carrying the entity and a new group name, both set through setters
 * only.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ChangeEntityVdrJson extends BaseJson {
    private String newGroupName;
    private PermittedEntityFromUserJson permittedEntity;

    public void setNewGroupName(String newGroupName) {
        this.newGroupName = newGroupName;
    }

    public void setPermittedEntity(PermittedEntityFromUserJson permittedEntity) {
        this.permittedEntity = permittedEntity;
    }
}
