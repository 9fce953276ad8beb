/*
 * Wrapper around a list of Items, one per document and annotating user; the list is kept as given.
 */
package com.valnoro.android.model;

import java.util.List;

public class ItemList extends BaseModel {

    private List<Items> items;

    public List<Items> getItems() {
        return items;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }
}
