/*
 * Describes how an admin resolves permission requests on a folder within a room. The room is
 * identified by id or GUID and the folder by id or GUID, with the action, requesters, a group
 * address, direct-user permission data and an optional message. Only the room fields can be read
 * back; the rest are set-only.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ResolveActionForFolderPermissionRequestJson extends BaseJson {
    private String roomGuid;
    private Integer roomId;
    private PermissionRequestAdminAction action;
    private UserDirectMembershipResolveDataJson directUserPermissionsToBeApprovedBy;
    private String folderGuid;
    private Integer folderId;
    private String groupAddressToBeApprovedBy;
    private String messageToSend;
    private Set<PermissionRequestUserAndTypeJson> requesters;
    /**
     * sendEmail is primitive, so it reads false unless set.
     */
    private boolean sendEmail;

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public void setAction(PermissionRequestAdminAction action) {
        this.action = action;
    }

    public void setDirectUserPermissionsToBeApprovedBy(UserDirectMembershipResolveDataJson directUserPermissionsToBeApprovedBy) {
        this.directUserPermissionsToBeApprovedBy = directUserPermissionsToBeApprovedBy;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }

    /**
     * Takes a primitive int and autoboxes it, so once this setter runs folderId is never null, and
     * this setter cannot clear it to null.
     */
    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setGroupAddressToBeApprovedBy(String groupAddressToBeApprovedBy) {
        this.groupAddressToBeApprovedBy = groupAddressToBeApprovedBy;
    }

    public void setMessageToSend(String messageToSend) {
        this.messageToSend = messageToSend;
    }

    public void setRequesters(Set<PermissionRequestUserAndTypeJson> requesters) {
        this.requesters = requesters;
    }

    public void setSendEmail(boolean sendEmail) {
        this.sendEmail = sendEmail;
    }
}
