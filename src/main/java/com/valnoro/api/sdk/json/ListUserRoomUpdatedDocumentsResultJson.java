/*
 * Changes for one room's documents: guids of deleted and revoked documents, modified documents as
 * DocumentJson, and a reset flag.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

public class ListUserRoomUpdatedDocumentsResultJson extends BaseJson {
    /**
     * Deleted guids are held in a Set while revoked guids are held in a List, so only the revoked
     * list can carry order or duplicates.
     */
    private Set<String> deletedDocumentGuids;
    private List<DocumentJson> modifiedDocuments;
    private List<String> revokedDocumentGuids;
    private boolean reset;

    public Set<String> getDeletedDocumentGuids() {
        return deletedDocumentGuids;
    }

    public void setDeletedDocumentGuids(Set<String> deletedDocumentGuids) {
        this.deletedDocumentGuids = deletedDocumentGuids;
    }

    public List<DocumentJson> getModifiedDocuments() {
        return modifiedDocuments;
    }

    public List<String> getRevokedDocumentGuids() {
        return revokedDocumentGuids;
    }

    public boolean isReset() {
        return reset;
    }
}
