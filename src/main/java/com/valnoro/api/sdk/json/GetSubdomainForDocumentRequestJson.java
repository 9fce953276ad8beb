/*
 * Write-only request carrying one document GUID whose subdomain is asked for.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetSubdomainForDocumentRequestJson extends BaseJson {
    private String documentGuid;

    public void setDocumentGuid(String documentGuid) {
        this.documentGuid = documentGuid;
    }
}
