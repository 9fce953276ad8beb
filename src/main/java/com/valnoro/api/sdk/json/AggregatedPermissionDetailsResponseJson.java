/*
 * Holds one entity's combined permissions in a room: the aggregated template, expiration date and
 * days, comment and watermark flags, the entity itself and its room role. Flags and expirationDays
 * are kept as strings, not booleans or numbers.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class AggregatedPermissionDetailsResponseJson extends BaseJson {
    private AggregatedPermissionTemplateJson aggregatedPermissions;
    private Date expirationDate;
    /**
     * Held as text; a caller that needs a number must parse it and handle null.
     */
    private String expirationDays;
    private String isComment;
    private String isWaterMark;
    private EntityInRoomResponseJson permittedEntityInRoom;
    /**
     * Has a getter but no setter, unlike the other fields here, so an object filled through
     * setters leaves it null.
     */
    private String roomRole;

    public AggregatedPermissionTemplateJson getAggregatedPermissions() {
        return aggregatedPermissions;
    }

    public void setAggregatedPermissions(AggregatedPermissionTemplateJson aggregatedPermissions) {
        this.aggregatedPermissions = aggregatedPermissions;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getExpirationDays() {
        return expirationDays;
    }

    public void setExpirationDays(String expirationDays) {
        this.expirationDays = expirationDays;
    }

    public String getIsComment() {
        return isComment;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    public String getIsWaterMark() {
        return isWaterMark;
    }

    public void setIsWaterMark(String isWaterMark) {
        this.isWaterMark = isWaterMark;
    }

    public EntityInRoomResponseJson getPermittedEntityInRoom() {
        return permittedEntityInRoom;
    }

    public void setPermittedEntityInRoom(EntityInRoomResponseJson permittedEntityInRoom) {
        this.permittedEntityInRoom = permittedEntityInRoom;
    }

    public String getRoomRole() {
        return roomRole;
    }
}
