/*
 * Read-only view of a suggested entity with an address, an EntityType and a name; it carries the
 * same fields as PermittedEntityJson except identifier.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.connectors.common.BaseJson;

public class PermittedEntitySuggestionJson extends BaseJson {
    private String address;
    private EntityType entityType;
    private String name;

    public String getAddress() {
        return address;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public String getName() {
        return name;
    }
}
