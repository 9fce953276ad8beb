/*
 * Write-only request that pairs an operation, given as a free-form string, and a boolean value
 * with a set of document guids. The value reads false unless it is set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class MarkDocumentsSelectionSdsJson extends BaseJson {
    private Set<String> documentGuids;
    private String operation;
    private boolean value;

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
