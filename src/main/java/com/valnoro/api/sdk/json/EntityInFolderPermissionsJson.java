package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class EntityInFolderPermissionsJson extends BaseJson {
    private String permissions;
    private String permittedEntity;

    public String getPermissions() {
        return permissions;
    }

    public String getPermittedEntity() {
        return permittedEntity;
    }
}
