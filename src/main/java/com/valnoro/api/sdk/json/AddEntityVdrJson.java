/*
 * Describes an entity to add to a VDR: the entity, its role and description, group members, new
 * permissions, and whether it is a default entity and should be added to all documents. Fields are
 * set through setters only.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class AddEntityVdrJson extends BaseJson {
    /**
     * Primitive, so it reads false unless set; isDefaultEntity behaves the same way.
     */
    private boolean addEntityToAllDocs;
    private String description;
    private AddMembersToGroupJson groupMembers;
    private boolean isDefaultEntity;
    private PermissionFromUserJson newPermissions;
    private PermittedEntityFromUserJson permittedEntity;
    private String role;

    public void setAddEntityToAllDocs(boolean addEntityToAllDocs) {
        this.addEntityToAllDocs = addEntityToAllDocs;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupMembers(AddMembersToGroupJson groupMembers) {
        this.groupMembers = groupMembers;
    }

    public void setIsDefaultEntity(boolean isDefaultEntity) {
        this.isDefaultEntity = isDefaultEntity;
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
}
