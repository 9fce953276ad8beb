/*
 * Describes one chunk by a start and a size. Both are Long and nullable, with getters only, so
 * unbox them only after a null check.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentChunkJson extends BaseJson {
    private Long size;
    private Long start;

    public Long getSize() {
        return size;
    }

    public Long getStart() {
        return start;
    }
}
