/*
 * Request model that names a document by workspace guid and path, for deleting its annotations.
 */
package com.valnoro.android.model;

public class DeleteTransientDocumentAnnotationsJson extends BaseModel {

    private String workspaceGuid;
    private String path;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
