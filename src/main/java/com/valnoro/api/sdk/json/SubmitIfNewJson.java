/*
 * Pairs a DocumentJson with an ExistingDocumentJson. document has both a getter and a setter,
 * while existingDocument has only a getter, so these methods cannot fill it.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SubmitIfNewJson extends BaseJson {
    private DocumentJson document;
    private ExistingDocumentJson existingDocument;

    public DocumentJson getDocument() {
        return document;
    }

    public void setDocument(DocumentJson document) {
        this.document = document;
    }

    public ExistingDocumentJson getExistingDocument() {
        return existingDocument;
    }
}
