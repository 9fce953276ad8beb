/*
 * One response of the shared-with-me list. items holds SharedWithMeResponseJson entries and total
 * holds an integer count; the class exposes only getters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class SharedWithMeListResponseJson extends BaseJson {
    private List<SharedWithMeResponseJson> items;
    private Integer total;

    public List<SharedWithMeResponseJson> getItems() {
        return items;
    }

    public Integer getTotal() {
        return total;
    }
}
