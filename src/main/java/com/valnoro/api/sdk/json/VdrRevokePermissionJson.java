/*
 * Request body removing the permissions of a list of entities from a set of documents, with a
 * personal note string. It mirrors VdrAddPermissionsJson but has no permission set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

public class VdrRevokePermissionJson extends BaseJson {
    private Set<String> documentGuids;
    private List<PermittedEntityFromUserJson> permittedEntities;
    private String personalNote;

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public void setPermittedEntities(List<PermittedEntityFromUserJson> permittedEntities) {
        this.permittedEntities = permittedEntities;
    }

    public void setPersonalNote(String personalNote) {
        this.personalNote = personalNote;
    }
}
