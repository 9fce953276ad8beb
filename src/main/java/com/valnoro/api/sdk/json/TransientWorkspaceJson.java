/*
 * Read-only holder of a workspace uuid string.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class TransientWorkspaceJson extends BaseJson {
    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
