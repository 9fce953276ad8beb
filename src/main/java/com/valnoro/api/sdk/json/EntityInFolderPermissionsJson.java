/*
 * Pairs a permitted entity with the permissions it holds in a folder; both are read-only here and
 * stay null until populated.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class EntityInFolderPermissionsJson extends BaseJson {
    private PermissionsToUserForGetPermissionsJson permissions;
    private PermittedEntityJson permittedEntity;

    public PermissionsToUserForGetPermissionsJson getPermissions() {
        return permissions;
    }

    public PermittedEntityJson getPermittedEntity() {
        return permittedEntity;
    }
}
