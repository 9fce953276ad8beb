/*
 * Request body for a document search. The caller sets a sort key, a direction, a page number and
 * size, room ids and search text through setters. The class has no getters, so nothing in it reads
 * these values back.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class SearchDocumentsVdrJson extends BaseJson {
    private ApiDocumentOrderVDR documentOrder;
    /**
     * This is a primitive, so the direction is false until setOrderAscending is called.
     */
    private boolean orderAscending;
    /**
     * This is an Integer, so pageNumber and pageSize stay null until they are set.
     */
    private Integer pageNumber;
    private Integer pageSize;
    private List<String> roomIds;
    private String searchString;

    public void setDocumentOrder(ApiDocumentOrderVDR documentOrder) {
        this.documentOrder = documentOrder;
    }

    public void setOrderAscending(boolean orderAscending) {
        this.orderAscending = orderAscending;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setRoomIds(List<String> roomIds) {
        this.roomIds = roomIds;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }
}
