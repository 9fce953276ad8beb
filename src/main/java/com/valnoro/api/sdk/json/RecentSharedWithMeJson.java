/*
 * Carries one nullable sort-direction flag; unlike the primitive orderAscending in other request
 * classes, it can be left null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class RecentSharedWithMeJson extends BaseJson {
    private Boolean orderAscending;

    public Boolean getOrderAscending() {
        return orderAscending;
    }

    public void setOrderAscending(Boolean orderAscending) {
        this.orderAscending = orderAscending;
    }
}
