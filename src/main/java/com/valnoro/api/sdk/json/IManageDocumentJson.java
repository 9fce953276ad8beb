/*
 * Read-only apart from itemId: holds the document's item id, its parent item's id, its name,
 * workspace UUID, modified date and size.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

/**
 * A document of an iManage workspace, identified by its item id within the workspace.
 */
public class IManageDocumentJson extends BaseJson {
    private String itemId;
    /**
     * Points to the parent by its item id rather than by an object.
     */
    private String parentItemId;
    private String name;
    private String workspaceUuid;
    private Date modifiedDate;
    /**
     * A boxed Long, so an unset size is null rather than 0.
     */
    private Long size;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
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

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public Long getSize() {
        return size;
    }
}
