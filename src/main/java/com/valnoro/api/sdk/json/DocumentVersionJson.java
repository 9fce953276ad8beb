/*
 * Read-only view of one document version: when it was created, its creator's address, its size,
 * its UUID and whether it is the current one.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class DocumentVersionJson extends BaseJson {
    private Date creationDate;
    private String versionCreatorAddress;
    /**
     * Primitive, so an unset size reads as 0, not null.
     */
    private long versionSize;
    private String versionUuid;
    private boolean isCurrentVersion;

    public Date getCreationDate() {
        return creationDate;
    }

    public String getVersionCreatorAddress() {
        return versionCreatorAddress;
    }

    public long getVersionSize() {
        return versionSize;
    }

    public String getVersionUuid() {
        return versionUuid;
    }

    public boolean isIsCurrentVersion() {
        return isCurrentVersion;
    }
}
