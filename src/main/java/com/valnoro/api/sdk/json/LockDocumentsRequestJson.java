/*
 * Write-only request naming documents by a set of uuids together with one numeric room id. There
 * are no getters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class LockDocumentsRequestJson extends BaseJson {
    private Set<String> documentUuids;
    private Integer roomId;

    public void setDocumentUuids(Set<String> documentUuids) {
        this.documentUuids = documentUuids;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
