package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class UserDeviceNotificationTypeSettingsJson extends BaseJson {
    private boolean commentMentioned;
    private boolean commentReplied;
    private boolean editFile;
    private boolean otherNotifications;
    private boolean pendingPermissionRequest;
    private boolean sharedFile;
    private String deviceType;

    public boolean getCommentMentioned() {
        return commentMentioned;
    }

    public void setCommentMentioned(boolean commentMentioned) {
        this.commentMentioned = commentMentioned;
    }

    public boolean getCommentReplied() {
        return commentReplied;
    }

    public void setCommentReplied(boolean commentReplied) {
        this.commentReplied = commentReplied;
    }

    public boolean getEditFile() {
        return editFile;
    }

    public void setEditFile(boolean editFile) {
        this.editFile = editFile;
    }

    public boolean getOtherNotifications() {
        return otherNotifications;
    }

    public void setOtherNotifications(boolean otherNotifications) {
        this.otherNotifications = otherNotifications;
    }

    public boolean getPendingPermissionRequest() {
        return pendingPermissionRequest;
    }

    public void setPendingPermissionRequest(boolean pendingPermissionRequest) {
        this.pendingPermissionRequest = pendingPermissionRequest;
    }

    public boolean getSharedFile() {
        return sharedFile;
    }

    public void setSharedFile(boolean sharedFile) {
        this.sharedFile = sharedFile;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
