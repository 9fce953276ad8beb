/*
 * Holds a list of DocumentChunkJson entries read through a single getter. The getter returns null
 * if the list was never filled.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class DocumentChunksJson extends BaseJson {
    private List<DocumentChunkJson> chunks;

    public List<DocumentChunkJson> getChunks() {
        return chunks;
    }
}
