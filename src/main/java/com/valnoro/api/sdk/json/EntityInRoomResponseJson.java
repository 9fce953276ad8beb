/*
 * Describes one entity in a room: its displayed address, name, type, UUID, room role and
 * customer-given id. The address, name, type and UUID can be read and written. The room role can
 * only be read, and the customer-given id can only be written.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class EntityInRoomResponseJson extends BaseJson {
    private String entityDisplayedAddress;
    private String entityName;
    /**
     * The type is a free-form String here, not an enum, so any value is accepted.
     */
    private String entityType;
    private String entityUUID;
    private String roomRole;
    private String entityCustomerGivenId;

    public String getEntityDisplayedAddress() {
        return entityDisplayedAddress;
    }

    public void setEntityDisplayedAddress(String entityDisplayedAddress) {
        this.entityDisplayedAddress = entityDisplayedAddress;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityUUID() {
        return entityUUID;
    }

    public void setEntityUUID(String entityUUID) {
        this.entityUUID = entityUUID;
    }

    public String getRoomRole() {
        return roomRole;
    }

    public void setEntityCustomerGivenId(String entityCustomerGivenId) {
        this.entityCustomerGivenId = entityCustomerGivenId;
    }
}
