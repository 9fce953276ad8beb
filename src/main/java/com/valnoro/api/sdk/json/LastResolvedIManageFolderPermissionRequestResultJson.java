/*
 * Read-only record of a resolved folder permission request, keyed by workspace uuid and room name.
 * It has no folder path field.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class LastResolvedIManageFolderPermissionRequestResultJson extends BaseJson {
    /**
     * java.util.Date is mutable, and the getter hands out the held instance itself.
     */
    private Date actionDate;
    private String actionTaken;
    private String adminAddress;
    private String requestType;
    private String requesterEmail;
    private String roomName;
    private String workspaceUuid;

    public Date getActionDate() {
        return actionDate;
    }

    public String getActionTaken() {
        return actionTaken;
    }

    public String getAdminAddress() {
        return adminAddress;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getRequesterEmail() {
        return requesterEmail;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }
}
