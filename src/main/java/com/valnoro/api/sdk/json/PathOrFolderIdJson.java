/*
 * Identifies a folder by numeric id, path or GUID, each set on its own; nothing here requires
 * exactly one of them or checks that they agree.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class PathOrFolderIdJson extends BaseJson {
    private Integer folderId;
    private String path;
    private String folderGuid;

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The GUID can only be written; this class offers no way to read it back.
     */
    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }
}
