/*
 * Write-only request that targets documents and folders in bulk. It names folders three ways
 * (GUIDs, ids and paths) and names the room by GUID or by id. Every field has only a setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class EditFoldersAndDocumentsSettingsBulkJson extends BaseJson {
    private Set<String> documentGuids;
    private Set<String> folderGuids;
    private Set<Integer> folderIds;
    private Set<String> folderPaths;
    /**
     * Primitive, so it reads as false unless set to true; the boxed roomId and the sets stay null
     * when unset.
     */
    private boolean makeDescendantsInherit;
    private String roomGuid;
    private Integer roomId;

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

    public void setMakeDescendantsInherit(boolean makeDescendantsInherit) {
        this.makeDescendantsInherit = makeDescendantsInherit;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
