/*
 * Exposes an entity's address, type, identifier and display name through getters only; with no
 * setters or constructor here, every field stays null unless it is assigned from outside this
 * class, for example by reflection.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.connectors.common.BaseJson;

/**
 * A user, group or domain that holds permissions.
 */
public class PermittedEntityJson extends BaseJson {
    private String address;
    private EntityType entityType;
    private String identifier;
    private String name;

    public String getAddress() {
        return address;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }
}
