/*
 * Read-only pair of a path and a room, both strings exposed only through getters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class TransientDocumentJson extends BaseJson {
    private String path;
    private String room;

    public String getPath() {
        return path;
    }

    public String getRoom() {
        return room;
    }
}
