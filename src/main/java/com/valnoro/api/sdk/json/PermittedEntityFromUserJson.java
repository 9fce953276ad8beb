/*
 * Names one entity by address and EntityType; the edit, revoke and with-permissions request
 * classes hold these.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.connectors.common.BaseJson;

public class PermittedEntityFromUserJson extends BaseJson {
    private String address;
    private EntityType entityType;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }
}
