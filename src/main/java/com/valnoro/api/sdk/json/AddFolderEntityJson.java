/*
 * Describes granting an entity access to a folder, named by path or id, in a room: a single entity
 * or sets of room entities and groups, group members, role, permissions and description, plus
 * flags to cover all sub-items, mark the entity as default and send mail with a message. Fields
 * are set through setters only.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

public class AddFolderEntityJson extends BaseJson {
    private String description;
    private String emailMessage;
    private PathOrFolderIdJson folderPathOrId;
    private AddMembersToGroupJson groupMembers;
    /**
     * Primitive, so it reads false until setIncludeAllSubItems(true) is called; isDefaultEntity
     * and isSendMail default to false the same way.
     */
    private boolean includeAllSubItems;
    private boolean isDefaultEntity;
    private boolean isSendMail;
    private PermissionFromUserJson newPermissions;
    private PermittedEntityFromUserJson permittedEntity;
    private String role;
    /**
     * A Set, so two entities that PermittedEntityFromUserJson's equals and hashCode treat as equal
     * are kept once.
     */
    private Set<PermittedEntityFromUserJson> roomEntities;
    private List<GroupAndMembersJson> roomGroups;
    /**
     * Boxed, so null means no room id was set.
     */
    private Integer roomId;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public void setFolderPathOrId(PathOrFolderIdJson folderPathOrId) {
        this.folderPathOrId = folderPathOrId;
    }

    public void setGroupMembers(AddMembersToGroupJson groupMembers) {
        this.groupMembers = groupMembers;
    }

    public void setIncludeAllSubItems(boolean includeAllSubItems) {
        this.includeAllSubItems = includeAllSubItems;
    }

    public void setIsDefaultEntity(boolean isDefaultEntity) {
        this.isDefaultEntity = isDefaultEntity;
    }

    public void setIsSendMail(boolean isSendMail) {
        this.isSendMail = isSendMail;
    }

    public void setNewPermissions(PermissionFromUserJson newPermissions) {
        this.newPermissions = newPermissions;
    }

    public void setPermittedEntity(PermittedEntityFromUserJson permittedEntity) {
        this.permittedEntity = permittedEntity;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoomEntities(Set<PermittedEntityFromUserJson> roomEntities) {
        this.roomEntities = roomEntities;
    }

    public void setRoomGroups(List<GroupAndMembersJson> roomGroups) {
        this.roomGroups = roomGroups;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
