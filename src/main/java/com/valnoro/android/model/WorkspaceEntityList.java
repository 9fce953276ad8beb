/*
 * Wraps a list of workspace members as a model object, handing back the same list it was given.
 */
package com.valnoro.android.model;

import java.util.List;

public class WorkspaceEntityList extends BaseModel {

    private final List<WorkspaceEntity> items;

    public WorkspaceEntityList(List<WorkspaceEntity> items) {
        this.items = items;
    }

    public List<WorkspaceEntity> getItems() {
        return items;
    }
}
