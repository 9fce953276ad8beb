package com.valnoro.api.sdk.common;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

/**
 * A list of server objects of mixed types; each item is read as the class its "@class" names.
 */
public class ItemListJson extends BaseJson {
    private List<? extends BaseJson> items;

    public List<? extends BaseJson> getItems() {
        return items;
    }

    public void setItems(List<? extends BaseJson> items) {
        this.items = items;
    }
}
