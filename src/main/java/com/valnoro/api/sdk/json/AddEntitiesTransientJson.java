/*
 * Carries a request that grants entities access to documents or a folder of a workspace. It holds
 * the document paths or folder, the access and sub-item flags, optional notification mail text,
 * the workspace uuid and role, and the entities, permissions and groups to apply. It is a plain
 * bean of getters and setters; only getFolderPath does more than return its field.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Add existing entities (users or groups) to workspace.
 */
public final class AddEntitiesTransientJson extends BaseJson {
    /**
     * A set, so a path listed twice is kept once; like roomEntities and roomGroups it starts empty
     * rather than null until a setter replaces it.
     */
    private Set<String> documentPaths = new HashSet<String>();
    private String folderPath;
    /**
     * Access defaults to true, and sub-items and mail sending default to false; the wrapper
     * Booleans can still be set to null.
     */
    private Boolean access = true;
    private Boolean includeAllSubItems = false;
    private String emailSubject;
    private String emailMessage;
    private boolean isSendMail = false;

    private String workspaceUuid;
    private String role;
    private Set<PermittedEntityFromUserJson> roomEntities = new HashSet<PermittedEntityFromUserJson>();
    private PermissionFromUserJson newPermissions;
    private List<GroupAndMembersJson> roomGroups = new ArrayList<GroupAndMembersJson>();

    public AddEntitiesTransientJson() {
    }

    public Boolean getAccess() {
        return access;
    }

    public void setAccess(Boolean access) {
        this.access = access;
    }

    public Boolean getIncludeAllSubItems() {
        return includeAllSubItems;
    }

    public void setIncludeAllSubItems(Boolean includeAllSubItems) {
        this.includeAllSubItems = includeAllSubItems;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public boolean isIsSendMail() {
        return isSendMail;
    }

    public void setIsSendMail(boolean isSendMail) {
        this.isSendMail = isSendMail;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Set<PermittedEntityFromUserJson> getRoomEntities() {
        return roomEntities;
    }

    public void setRoomEntities(Set<PermittedEntityFromUserJson> roomEntities) {
        this.roomEntities = roomEntities;
    }

    public PermissionFromUserJson getNewPermissions() {
        return newPermissions;
    }

    public void setNewPermissions(PermissionFromUserJson newPermissions) {
        this.newPermissions = newPermissions;
    }

    public List<GroupAndMembersJson> getRoomGroups() {
        return roomGroups;
    }

    public void setRoomGroups(List<GroupAndMembersJson> roomGroups) {
        this.roomGroups = roomGroups;
    }

    /**
     * Appends a trailing slash and stores it back in the field, so "Docs/A" becomes "Docs/A/" for
     * this and every later call; null stays null.
     */
    public String getFolderPath() {
        if (folderPath != null && !folderPath.endsWith("/")) {
            folderPath += "/";
        }
        return folderPath;
    }

    /**
     * Stores the value as given; the trailing slash is added on read.
     */
    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public Set<String> getDocumentPaths() {
        return documentPaths;
    }

    public void setDocumentPaths(Set<String> documentPaths) {
        this.documentPaths = documentPaths;
    }
}
