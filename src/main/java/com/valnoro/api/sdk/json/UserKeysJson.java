/*
 * Read-only wrapper around one UserKeyJson, held as userKeys.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class UserKeysJson extends BaseJson {
    private UserKeyJson userKeys;

    public UserKeyJson getUserKeys() {
        return userKeys;
    }
}
