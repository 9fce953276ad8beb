package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * A new document or content guid from the server.
 */
public class GuidJson extends BaseJson {
    private String guid;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
