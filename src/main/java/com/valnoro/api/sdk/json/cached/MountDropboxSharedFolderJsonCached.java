/*
 * Both overridden getters return getFromMapAndUpdateAttribute's result cast to String instead of
 * reading the inherited fields.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.MountDropboxSharedFolderJson;

public class MountDropboxSharedFolderJsonCached extends MountDropboxSharedFolderJson {
    public
    @Override
    String getExternalRepositoryGuid() {
        return (String) this.getFromMapAndUpdateAttribute();
    }


    public
    @Override
    String getSharedFolderId() {
        return (String) this.getFromMapAndUpdateAttribute();
    }
}
