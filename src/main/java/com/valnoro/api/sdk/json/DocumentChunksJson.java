package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentChunksJson extends BaseJson {
    private String chunks;

    public String getChunks() {
        return chunks;
    }
}
