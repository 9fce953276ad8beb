/*
 * Write-only request naming an external repository by GUID, for fetching a Dropbox workspace.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetDropboxWorkspaceJson extends BaseJson {
    private String externalRepositoryGuid;

    public void setExternalRepositoryGuid(String externalRepositoryGuid) {
        this.externalRepositoryGuid = externalRepositoryGuid;
    }
}
