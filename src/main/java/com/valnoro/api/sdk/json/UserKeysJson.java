package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class UserKeysJson extends BaseJson {
    private String userKeys;

    public String getUserKeys() {
        return userKeys;
    }
}
