/*
 * Listing request for notifications holding pagination, a filter string and a sort direction; only
 * the pagination can be read back.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ListAllNotificationsJson extends BaseJson {
    private PaginationJson paginationJson;
    private String filter;
    /**
     * Boxed Boolean, unlike the favorites request, so null stays distinct from false.
     */
    private Boolean orderAscending;

    public PaginationJson getPaginationJson() {
        return paginationJson;
    }

    public void setPaginationJson(PaginationJson paginationJson) {
        this.paginationJson = paginationJson;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setOrderAscending(Boolean orderAscending) {
        this.orderAscending = orderAscending;
    }
}
