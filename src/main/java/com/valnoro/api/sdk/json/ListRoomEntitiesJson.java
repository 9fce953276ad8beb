/*
 * Paged listing request for one room. It holds the room's numeric id and guid, a sort direction,
 * whether to fetch members, and PaginationJson settings.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ListRoomEntitiesJson extends BaseJson {
    private Integer roomId;
    /**
     * Both flags are primitive booleans, so unset means false: ascending order is off and members
     * are not fetched.
     */
    private boolean ascending;
    private boolean fetchMembers;
    private PaginationJson pagination;
    private String roomGuid;

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public void setFetchMembers(boolean fetchMembers) {
        this.fetchMembers = fetchMembers;
    }

    public void setPagination(PaginationJson pagination) {
        this.pagination = pagination;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }
}
