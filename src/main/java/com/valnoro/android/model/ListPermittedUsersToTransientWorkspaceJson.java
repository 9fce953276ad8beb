/*
 * Serializable request model with one property, a workspace GUID, and no logic of its own.
 */
package com.valnoro.android.model;

import java.io.Serializable;

public class ListPermittedUsersToTransientWorkspaceJson  extends BaseModel implements Serializable{
    private String workspaceGuid;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }
}
