/*
 * Read-only view of one entity in a room: its address, identifier, name, type, role, expiry and a
 * row of permission flags. Only getters exist and no field is assigned in this class, so the
 * values come from outside these methods. On a fresh instance every object field returns null and
 * every flag returns false.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.RoomEntityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class CountingRoomEntityJson extends BaseJson {
    private String address;
    private RoomEntityType entityType;
    /**
     * Expiry is held two ways, as an absolute Date and as a day count. Both are nullable, and
     * nothing here keeps them consistent with each other.
     */
    private Date expirationDate;
    private Integer expirationDays;
    private String identifier;
    private String name;
    private String role;
    /**
     * The permission flags are primitive, so a permission that was never supplied cannot be told
     * apart from one that was denied: both read false.
     */
    private boolean permissionCopyPaste;
    private boolean permissionDownloadOriginal;
    private boolean permissionDownloadProtected;
    private boolean permissionEdit;
    private boolean permissionPrint;
    private boolean permissionProgrammaticAccess;
    private boolean permissionSpotlight;
    private boolean permissionWatermark;

    public String getAddress() {
        return address;
    }

    public RoomEntityType getEntityType() {
        return entityType;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Integer getExpirationDays() {
        return expirationDays;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public boolean isPermissionCopyPaste() {
        return permissionCopyPaste;
    }

    public boolean isPermissionDownloadOriginal() {
        return permissionDownloadOriginal;
    }

    public boolean isPermissionDownloadProtected() {
        return permissionDownloadProtected;
    }

    public boolean isPermissionEdit() {
        return permissionEdit;
    }

    public boolean isPermissionPrint() {
        return permissionPrint;
    }

    public boolean isPermissionProgrammaticAccess() {
        return permissionProgrammaticAccess;
    }

    public boolean isPermissionSpotlight() {
        return permissionSpotlight;
    }

    public boolean isPermissionWatermark() {
        return permissionWatermark;
    }
}
