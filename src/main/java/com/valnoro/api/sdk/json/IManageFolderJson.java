package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * A folder of an iManage workspace, identified by its item id within the workspace.
 */
public class IManageFolderJson extends BaseJson {
    private String itemId;
    private String parentItemId;
    private String name;
    private String workspaceUuid;

    public String getItemId() {
        return itemId;
    }

    public String getParentItemId() {
        return parentItemId;
    }

    public String getName() {
        return name;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }
}
