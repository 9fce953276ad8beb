/*
 * Requests removal of permissions on the documents named by GUID, for a list of
 * PermittedEntityFromUserJson entries and a revokeAllEntities flag, through setters only.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

public class SdsRevokePermissionsJson extends BaseJson {
    private Set<String> documentGuids;
    private List<PermittedEntityFromUserJson> permittedEntities;
    /**
     * Primitive, so it is false unless set; setting it does not clear permittedEntities.
     */
    private boolean revokeAllEntities;

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public void setPermittedEntities(List<PermittedEntityFromUserJson> permittedEntities) {
        this.permittedEntities = permittedEntities;
    }

    public void setRevokeAllEntities(boolean revokeAllEntities) {
        this.revokeAllEntities = revokeAllEntities;
    }
}
