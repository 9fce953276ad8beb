/*
 * Combines one PermittedEntityFromUserJson with the PermissionFromUserJson granted to it, plus a
 * role string and default and revoke flags, all set through setters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class PermittedEntityWithPermissionsFromUserJson extends BaseJson {
    /**
     * isDefault and revokePermissions are primitives that default to false, so leaving them unset
     * is the same as setting false.
     */
    private boolean isDefault;
    private PermissionFromUserJson permissions;
    private PermittedEntityFromUserJson permittedEntity;
    private boolean revokePermissions;
    private String role;

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setPermissions(PermissionFromUserJson permissions) {
        this.permissions = permissions;
    }

    public void setPermittedEntity(PermittedEntityFromUserJson permittedEntity) {
        this.permittedEntity = permittedEntity;
    }

    public void setRevokePermissions(boolean revokePermissions) {
        this.revokePermissions = revokePermissions;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
