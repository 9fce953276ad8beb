/*
 * Request body pairing a role string with a folder permissions template, both of which can only be
 * written through setters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class UserDirectMembershipResolveDataJson extends BaseJson {
    private PermissionsTemplateForFolderRequestJson permissionsTemplate;
    private String role;

    public void setPermissionsTemplate(PermissionsTemplateForFolderRequestJson permissionsTemplate) {
        this.permissionsTemplate = permissionsTemplate;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
