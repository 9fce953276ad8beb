/*
 * Read-only wrapper around a single FolderJson, returned as folderData.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class UpdatedWorkspaceFolderDataJson extends BaseJson {
    private FolderJson folderData;

    public FolderJson getFolderData() {
        return folderData;
    }
}
