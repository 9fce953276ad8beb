package com.valnoro.api.sdk.common;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

/**
 * One page of an item list: the items from offset on and the total number of items.
 */
public class PagingItemListJson extends ItemListJson {
    private int offset;
    private int total;

    public PagingItemListJson() {
    }

    public PagingItemListJson(int offset, int total, List<? extends BaseJson> items) {
        this.offset = offset;
        this.total = total;
        setItems(items);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<BaseJson> getItems() {
        return (List<BaseJson>) super.getItems();
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
