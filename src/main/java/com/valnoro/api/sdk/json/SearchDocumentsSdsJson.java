/*
 * Builds a document search with a sort key and direction, page number and size, search text, and
 * hidden, read and starred filters, all set-only.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.connectors.common.BaseJson;

public class SearchDocumentsSdsJson extends BaseJson {
    private ApiDocumentOrderSDS documentOrder;
    /**
     * hidden and read are plain strings while starred is a nullable Boolean; no setter checks the
     * string values, so any string, including null or empty, is stored as given.
     */
    private String hidden;
    /**
     * orderAscending is primitive and reads false when unset, whereas pageNumber and pageSize stay
     * null.
     */
    private boolean orderAscending;
    private Integer pageNumber;
    private Integer pageSize;
    private String read;
    private String searchString;
    private Boolean starred;

    public void setDocumentOrder(ApiDocumentOrderSDS documentOrder) {
        this.documentOrder = documentOrder;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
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

    public void setRead(String read) {
        this.read = read;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }
}
