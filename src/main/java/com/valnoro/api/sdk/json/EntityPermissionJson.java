/*
 * Pairs a permitted entity with its permissions. Unlike EntityInFolderPermissionsJson, the
 * permissions can be replaced through setPermissions, while the entity stays read-only.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class EntityPermissionJson extends BaseJson {
    private PermissionsToUserForGetPermissionsJson permissions;
    private PermittedEntityJson permittedEntity;

    public PermissionsToUserForGetPermissionsJson getPermissions() {
        return permissions;
    }

    public void setPermissions(PermissionsToUserForGetPermissionsJson permissions) {
        this.permissions = permissions;
    }

    public PermittedEntityJson getPermittedEntity() {
        return permittedEntity;
    }
}
