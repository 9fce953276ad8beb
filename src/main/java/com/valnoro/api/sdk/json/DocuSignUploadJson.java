/*
 * Holds a list of document GUIDs; being a List, it may contain duplicates and keeps their order.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class DocuSignUploadJson extends BaseJson {
    private List<String> documentGuids;

    public void setDocumentGuids(List<String> documentGuids) {
        this.documentGuids = documentGuids;
    }
}
