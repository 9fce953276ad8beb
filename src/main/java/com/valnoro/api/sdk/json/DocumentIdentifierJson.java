/*
 * Names a document by UUID and by path info, each with its own setter. Nothing here requires
 * either one or forbids setting both.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentIdentifierJson extends BaseJson {
    private String documentUuid;
    private GetPathInfoJson pathInfoJson;

    public void setDocumentUuid(String documentUuid) {
        this.documentUuid = documentUuid;
    }

    public void setPathInfoJson(GetPathInfoJson pathInfoJson) {
        this.pathInfoJson = pathInfoJson;
    }
}
