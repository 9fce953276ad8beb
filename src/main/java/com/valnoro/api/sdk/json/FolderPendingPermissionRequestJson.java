/*
 * Describes one pending permission request on a folder: when and how it was requested, by whom,
 * with what message, and for which folder and room. The folder and room ids can only be set here.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class FolderPendingPermissionRequestJson extends BaseJson {
    private Date requestDate;
    private PermissionRequestType requestType;
    private String requesterEmail;
    private String userMessage;
    private Integer folderId;
    private Integer roomId;

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    public PermissionRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(PermissionRequestType requestType) {
        this.requestType = requestType;
    }

    public String getRequesterEmail() {
        return requesterEmail;
    }

    public void setRequesterEmail(String requesterEmail) {
        this.requesterEmail = requesterEmail;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    /**
     * Takes a primitive int that is boxed into the Integer field, so unlike setFolderId this
     * setter cannot put null back.
     */
    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}
