package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * A mounted Dropbox shared folder (Dropbox's lower-case path).
 */
public class DropboxSharedFolderJson extends BaseJson {
    private String path_lower;

    public String getPath_lower() {
        return path_lower;
    }

    public void setPath_lower(String path_lower) {
        this.path_lower = path_lower;
    }
}
