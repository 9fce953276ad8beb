/*
 * Holds only a set of document GUIDs; because it is a Set, each GUID appears at most once.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class DeleteDocumentsSelectionVdrJson extends BaseJson {
    private Set<String> documentGuids;

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }
}
