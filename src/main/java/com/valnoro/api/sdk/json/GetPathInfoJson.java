/*
 * Write-only request that names a path inside the workspace with the given UUID.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetPathInfoJson extends BaseJson {
    private String path;
    private String workspaceUuid;

    public void setPath(String path) {
        this.path = path;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }
}
