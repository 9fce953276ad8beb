package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class FoldersDocumentsJson extends BaseJson {
    private String documents;
    private FolderJson folderTree;

    public String getDocuments() {
        return documents;
    }

    public FolderJson getFolderTree() {
        return folderTree;
    }
}
