/*
 * Lists room entities together with a flag for the whole workspace. Because the entities are held
 * in a List, duplicates are kept and order is preserved.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class DeleteRoomEntitiesJson extends BaseJson {
    /**
     * This is a primitive boolean, so it reads false unless its setter is called with true.
     */
    private boolean deleteUsersFromEntireWorkspace;
    private List<PermittedEntityFromUserJson> entities;

    public void setDeleteUsersFromEntireWorkspace(boolean deleteUsersFromEntireWorkspace) {
        this.deleteUsersFromEntireWorkspace = deleteUsersFromEntireWorkspace;
    }

    public void setEntities(List<PermittedEntityFromUserJson> entities) {
        this.entities = entities;
    }
}
