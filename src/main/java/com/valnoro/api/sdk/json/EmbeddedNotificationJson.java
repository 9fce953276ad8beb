/*
 * Describes one notification: what action happened, when, by whom, on which document, folder and
 * workspace, with any comments and when it was read. Only itemJson and notificationObject have
 * setters; every other field is read-only here.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;

public class EmbeddedNotificationJson extends BaseJson {
    /**
     * The action and read dates are returned as the stored Date objects, not copies.
     */
    private Date actionDate;
    private String actionTitle;
    private String actionType;
    /**
     * getCommentsInfo returns this same list reference, not a copy.
     */
    private List<CommentInfoJson> commentsInfo;
    private String documentName;
    private String folderName;
    /**
     * Typed as the BaseJson base class, so it can hold any of these JSON types; callers must cast
     * it to the concrete type they expect.
     */
    private BaseJson itemJson;
    private String message;
    private String notificationObject;
    private String notificationUuid;
    private Date readDate;
    private String senderAddress;
    private String senderName;
    private String senderOriginalAction;
    private String workspaceName;
    private String workspaceUuid;

    public Date getActionDate() {
        return actionDate;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public String getActionType() {
        return actionType;
    }

    public List<CommentInfoJson> getCommentsInfo() {
        return commentsInfo;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getFolderName() {
        return folderName;
    }

    public BaseJson getItemJson() {
        return itemJson;
    }

    public void setItemJson(BaseJson itemJson) {
        this.itemJson = itemJson;
    }

    public String getMessage() {
        return message;
    }

    public String getNotificationObject() {
        return notificationObject;
    }

    public void setNotificationObject(String notificationObject) {
        this.notificationObject = notificationObject;
    }

    public String getNotificationUuid() {
        return notificationUuid;
    }

    public Date getReadDate() {
        return readDate;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderOriginalAction() {
        return senderOriginalAction;
    }

    public String getWorkspaceName() {
        return workspaceName;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }
}
