/*
 * Holds the workspaces of a listing; the list stays null until setItems is called.
 */
package com.valnoro.android.model;

import java.util.List;

public class WorkspaceList extends BaseModel {

    private List<Workspace> items;

    public List<Workspace> getItems() {
        return items;
    }

    public void setItems(List<Workspace> items) {
        this.items = items;
    }
}
