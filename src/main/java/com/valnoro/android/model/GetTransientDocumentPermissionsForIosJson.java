/*
 * Serializable request model with two plain properties, a workspace GUID and a document path, and
 * no logic of its own.
 */
package com.valnoro.android.model;

import java.io.Serializable;

public class GetTransientDocumentPermissionsForIosJson extends BaseModel implements Serializable{

    private String workspaceGuid;
    private String documentPath;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }
}
