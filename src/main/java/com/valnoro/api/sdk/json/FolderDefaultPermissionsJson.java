/*
 * Lists each entity and its permissions in a folder; getEntitiesInFolder returns the stored list
 * itself.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class FolderDefaultPermissionsJson extends BaseJson {
    private List<EntityInFolderPermissionsJson> entitiesInFolder;

    public List<EntityInFolderPermissionsJson> getEntitiesInFolder() {
        return entitiesInFolder;
    }
}
