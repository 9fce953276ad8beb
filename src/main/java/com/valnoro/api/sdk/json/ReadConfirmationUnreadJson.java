/*
 * Sets up an unread-documents query: the sort key, the sort direction and a nested PaginationJson
 * for page number and size, all through setters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.connectors.common.BaseJson;

public class ReadConfirmationUnreadJson extends BaseJson {
    private ApiDocumentOrderVDR documentOrder;
    /**
     * orderAscending is primitive, so it reads false when never set, while documentOrder and
     * paginationInfo stay null.
     */
    private boolean orderAscending;
    private PaginationJson paginationInfo;

    public void setDocumentOrder(ApiDocumentOrderVDR documentOrder) {
        this.documentOrder = documentOrder;
    }

    public void setOrderAscending(boolean orderAscending) {
        this.orderAscending = orderAscending;
    }

    public void setPaginationInfo(PaginationJson paginationInfo) {
        this.paginationInfo = paginationInfo;
    }
}
