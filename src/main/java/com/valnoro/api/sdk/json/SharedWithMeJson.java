/*
 * Request for the shared-with-me list, holding a sort direction and a PaginationJson; both can be
 * read back through getters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SharedWithMeJson extends BaseJson {
    /**
     * This is a Boolean rather than a boolean, so it can be null, which is distinct from false.
     */
    private Boolean orderAscending;
    private PaginationJson paginationJson;

    public Boolean getOrderAscending() {
        return orderAscending;
    }

    public PaginationJson getPaginationJson() {
        return paginationJson;
    }

    public void setOrderAscending(Boolean orderAscending) {
        this.orderAscending = orderAscending;
    }

    public void setPaginationJson(PaginationJson paginationJson) {
        this.paginationJson = paginationJson;
    }
}
