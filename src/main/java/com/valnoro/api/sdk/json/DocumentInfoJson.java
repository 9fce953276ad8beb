package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentInfoJson extends BaseJson {
    private String documentCurrentVersion;

    public String getDocumentCurrentVersion() {
        return documentCurrentVersion;
    }
}
