/*
 * Mutable request holder for a single document uuid; the getter returns exactly what the setter
 * last stored.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ListDocumentCommentsJson extends BaseJson {
    private String documentUuid;

    public String getDocumentUuid() {
        return documentUuid;
    }

    public void setDocumentUuid(String documentUuid) {
        this.documentUuid = documentUuid;
    }
}
