/*
 * Read-only record of the last resolved permission request on a folder. It matches the document
 * record but is keyed by folder path and carries the room name beside the room id.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class LastResolvedFolderPermissionRequestResultJson extends BaseJson {
    private Date actionDate;
    private String actionTaken;
    private String adminAddress;
    private String folderPath;
    /**
     * Request type is a plain string here, unlike the PermissionRequestType enum used for pending
     * requests, so no set of values is checked.
     */
    private String requestType;
    private String requesterEmail;
    private Integer roomId;
    private String roomName;

    public Date getActionDate() {
        return actionDate;
    }

    public String getActionTaken() {
        return actionTaken;
    }

    public String getAdminAddress() {
        return adminAddress;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getRequesterEmail() {
        return requesterEmail;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }
}
