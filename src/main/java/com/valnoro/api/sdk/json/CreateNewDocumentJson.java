/*
 * Describes a new document by its document name and file name, and places it by folder name,
 * folder GUID, room GUID or workspace GUID. It has setters only, so nothing can be read back
 * through this class.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateNewDocumentJson extends BaseJson {
    private String documentName;
    private String fileName;
    private String folder;
    private String folderGuid;
    private String roomGuid;
    /**
     * Although it reads like a yes/no option, this field is a String. The caller must pass text
     * rather than a boolean, and the setter does no conversion or check.
     */
    private String suggestNewNameWhenAlreadyExists;
    private String workspaceGuid;

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public void setSuggestNewNameWhenAlreadyExists(String suggestNewNameWhenAlreadyExists) {
        this.suggestNewNameWhenAlreadyExists = suggestNewNameWhenAlreadyExists;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }
}
