/*
 * Per-device notification switches, one Boolean for each kind (comment mention, comment reply,
 * file edit, pending permission request, shared file and other notifications), plus the device
 * type as a string. Each switch has a getter and a setter, but deviceType can only be set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class UserDeviceNotificationTypeSettingsJson extends BaseJson {
    /**
     * These are Boolean objects, so each switch is true, false, or null when left unset; unboxing
     * a null one into a boolean throws NullPointerException.
     */
    private Boolean commentMentioned;
    private Boolean commentReplied;
    private Boolean editFile;
    private Boolean otherNotifications;
    private Boolean pendingPermissionRequest;
    private Boolean sharedFile;
    /**
     * This is a plain String, unlike the DeviceType enum used by the submit requests, so nothing
     * here checks its value.
     */
    private String deviceType;

    public Boolean getCommentMentioned() {
        return commentMentioned;
    }

    public void setCommentMentioned(Boolean commentMentioned) {
        this.commentMentioned = commentMentioned;
    }

    public Boolean getCommentReplied() {
        return commentReplied;
    }

    public void setCommentReplied(Boolean commentReplied) {
        this.commentReplied = commentReplied;
    }

    public Boolean getEditFile() {
        return editFile;
    }

    public void setEditFile(Boolean editFile) {
        this.editFile = editFile;
    }

    public Boolean getOtherNotifications() {
        return otherNotifications;
    }

    public void setOtherNotifications(Boolean otherNotifications) {
        this.otherNotifications = otherNotifications;
    }

    public Boolean getPendingPermissionRequest() {
        return pendingPermissionRequest;
    }

    public void setPendingPermissionRequest(Boolean pendingPermissionRequest) {
        this.pendingPermissionRequest = pendingPermissionRequest;
    }

    public Boolean getSharedFile() {
        return sharedFile;
    }

    public void setSharedFile(Boolean sharedFile) {
        this.sharedFile = sharedFile;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
