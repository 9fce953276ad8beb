package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ItemErrorInfoJson extends BaseJson {
    private String errors;
    private String itemId;

    public String getErrors() {
        return errors;
    }

    public String getItemId() {
        return itemId;
    }
}
