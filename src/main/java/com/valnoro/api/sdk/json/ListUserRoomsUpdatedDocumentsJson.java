/*
 * Write-only request holding a start Date and a list of numeric room ids; there are no getters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;

public class ListUserRoomsUpdatedDocumentsJson extends BaseJson {
    private Date fromDate;
    private List<Integer> roomIds;

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public void setRoomIds(List<Integer> roomIds) {
        this.roomIds = roomIds;
    }
}
