/*
 * Write-only request that carries one boolean value alongside sets of document, folder and
 * workspace guids.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class MarkItemsStarredJson extends BaseJson {
    private Set<String> documentGuids;
    private Set<String> folderGuids;
    /**
     * There is a single value for all three sets and no value per item. As a primitive, it reads
     * false when unset.
     */
    private boolean value;
    private Set<String> workspaceGuids;

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public void setFolderGuids(Set<String> folderGuids) {
        this.folderGuids = folderGuids;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public void setWorkspaceGuids(Set<String> workspaceGuids) {
        this.workspaceGuids = workspaceGuids;
    }
}
