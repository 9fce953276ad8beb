/*
 * Holds a folder tree together with a list of documents, both read-only.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.connectors.common.BaseJson;

public class FoldersDocumentsJson extends BaseJson {
    private ItemListJson documents;
    /**
     * A FolderJson root whose subFolders hold the rest of the tree.
     */
    private FolderJson folderTree;

    public ItemListJson getDocuments() {
        return documents;
    }

    public FolderJson getFolderTree() {
        return folderTree;
    }
}
