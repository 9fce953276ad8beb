/*
 * Read-only pairing of an item id with the list of ErrorInfoJson errors reported for that item.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class ItemErrorInfoJson extends BaseJson {
    private List<ErrorInfoJson> errors;
    private String itemId;

    public List<ErrorInfoJson> getErrors() {
        return errors;
    }

    public String getItemId() {
        return itemId;
    }
}
