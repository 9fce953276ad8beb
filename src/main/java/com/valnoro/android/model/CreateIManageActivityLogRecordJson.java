/*
 * Request model for logging an action on an item in an iManage workspace. The document is
 * identified by the workspace guid together with the item id. The action type is the SDK's
 * LogActionType, not the nested enum in CreateActivityLogRecord. The client date is a Date object
 * rather than a string.
 */
package com.valnoro.android.model;

import com.valnoro.api.sdk.enums.LogActionType;

import java.util.Date;

/**
 * Body of the logAction call for a document of an iManage workspace.
 */
public class CreateIManageActivityLogRecordJson extends BaseModel {

    private String workspaceGuid;
    private String itemId;
    private LogActionType type;
    /**
     * As a Date, its text form in the body is decided by the JSON mapper's date handling.
     */
    private Date clientDate;
    private String application;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public LogActionType getType() {
        return type;
    }

    public void setType(LogActionType type) {
        this.type = type;
    }

    public Date getClientDate() {
        return clientDate;
    }

    public void setClientDate(Date clientDate) {
        this.clientDate = clientDate;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }
}
