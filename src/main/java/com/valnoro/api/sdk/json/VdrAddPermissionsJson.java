/*
 * Request body granting one PermissionSetJson to a list of permitted entities across a set of
 * document guids. All three parts can only be written through setters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

public class VdrAddPermissionsJson extends BaseJson {
    private Set<String> documentGuids;
    private PermissionSetJson permissionSet;
    /**
     * This is a List, unlike the guid Set, so the same entity can appear twice.
     */
    private List<PermittedEntityFromUserJson> permittedEntities;

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public void setPermissionSet(PermissionSetJson permissionSet) {
        this.permissionSet = permissionSet;
    }

    public void setPermittedEntities(List<PermittedEntityFromUserJson> permittedEntities) {
        this.permittedEntities = permittedEntities;
    }
}
