/*
 * Mutable request pairing an external repository guid with a shared folder id; both are strings
 * with a getter and a setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class MountDropboxSharedFolderJson extends BaseJson {
    private String externalRepositoryGuid;
    /**
     * The folder id is kept as an opaque string, and nothing here checks its form.
     */
    private String sharedFolderId;

    public String getExternalRepositoryGuid() {
        return externalRepositoryGuid;
    }

    public void setExternalRepositoryGuid(String externalRepositoryGuid) {
        this.externalRepositoryGuid = externalRepositoryGuid;
    }

    public String getSharedFolderId() {
        return sharedFolderId;
    }

    public void setSharedFolderId(String sharedFolderId) {
        this.sharedFolderId = sharedFolderId;
    }
}
