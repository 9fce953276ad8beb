/*
 * Write-only move request. Items are named by document guids, folder guids, folder ids and folder
 * paths, and the target is named by a numeric id and by a path.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class MoveJson extends BaseJson {
    private Set<String> documentGuids;
    private Set<String> folderGuids;
    private Set<Integer> folderIds;
    private Set<String> folderPaths;
    /**
     * The target id and target path are separate fields with no rule here tying them together, so
     * a caller can set one, both or neither.
     */
    private Integer targetId;
    private String targetPath;

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public void setFolderGuids(Set<String> folderGuids) {
        this.folderGuids = folderGuids;
    }

    public void setFolderIds(Set<Integer> folderIds) {
        this.folderIds = folderIds;
    }

    public void setFolderPaths(Set<String> folderPaths) {
        this.folderPaths = folderPaths;
    }

    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }
}
