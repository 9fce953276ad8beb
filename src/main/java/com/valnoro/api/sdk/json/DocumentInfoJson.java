/*
 * Base class holding a document's current-version details. DocumentJson extends it, so every full
 * document record carries this field as well.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentInfoJson extends BaseJson {
    private DocumentCurrentVersionJson documentCurrentVersion;

    public DocumentCurrentVersionJson getDocumentCurrentVersion() {
        return documentCurrentVersion;
    }

    public void setDocumentCurrentVersion(DocumentCurrentVersionJson documentCurrentVersion) {
        this.documentCurrentVersion = documentCurrentVersion;
    }
}
