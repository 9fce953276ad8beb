/*
 * Plain data holder for one member of a workspace, user or group, with its id, name, address,
 * entity type and revoked-access flag; only the display name is derived.
 */
package com.valnoro.android.model;

/**
 * A user or group permitted in a workspace.
 */
public class WorkspaceEntity extends BaseModel {

    private String id;
    private String name;
    private String email;
    private Consts.RoomEntityType entityType;
    private boolean accessRevoked;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** The name, or the address when the entity has none. */
    public String getDisplayName() {
        // Name "Ops" gives "Ops", while a null or empty name gives the email instead, which may
        // itself be null.
        return name != null && !name.isEmpty() ? name : email;
    }

    public Consts.RoomEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(Consts.RoomEntityType entityType) {
        this.entityType = entityType;
    }

    public boolean isAccessRevoked() {
        return accessRevoked;
    }

    public void setAccessRevoked(boolean accessRevoked) {
        this.accessRevoked = accessRevoked;
    }
}
