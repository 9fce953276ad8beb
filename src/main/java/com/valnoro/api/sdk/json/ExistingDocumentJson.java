package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * The document that already exists under the name of a new one.
 */
public class ExistingDocumentJson extends BaseJson {
    private String documentGuid;
    private String versionGuid;
    private String suggestedName;

    public String getDocumentGuid() {
        return documentGuid;
    }

    public String getVersionGuid() {
        return versionGuid;
    }

    public String getSuggestedName() {
        return suggestedName;
    }
}
