/*
 * Write-only request body naming a set of document GUIDs and whether collaboration should be on
 * for them.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class EditCollaborationJson extends BaseJson {
    private Set<String> documentGuids;
    /**
     * Primitive: false unless setIsCollaboration(true) is called.
     */
    private boolean isCollaboration;

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public void setIsCollaboration(boolean isCollaboration) {
        this.isCollaboration = isCollaboration;
    }
}
