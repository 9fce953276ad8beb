package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * A key pair of the user as the server keeps it.
 */
public class UserKeyJson extends BaseJson {
    private String privateKey;

    public String getPrivateKey() {
        return privateKey;
    }
}
