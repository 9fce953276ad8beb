/*
 * Write-only listing request for favorite items, holding a sort key from ApiFavoriteItemOrder, a
 * sort direction and PaginationJson page settings.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiFavoriteItemOrder;
import com.valnoro.connectors.common.BaseJson;

public class ListAllFavoriteItemsJson extends BaseJson {
    private ApiFavoriteItemOrder itemOrder;
    /**
     * Primitive boolean, so an unset direction reads as false rather than absent.
     */
    private boolean orderAscending;
    private PaginationJson pagination;

    public void setItemOrder(ApiFavoriteItemOrder itemOrder) {
        this.itemOrder = itemOrder;
    }

    public void setOrderAscending(boolean orderAscending) {
        this.orderAscending = orderAscending;
    }

    public void setPagination(PaginationJson pagination) {
        this.pagination = pagination;
    }
}
